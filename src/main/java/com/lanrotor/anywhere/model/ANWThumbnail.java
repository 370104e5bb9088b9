/*
 * Represents one content-list item, which is either a document thumbnail or a folder. Document
 * thumbnails take their content id from the URL via the controller and keep a bitmap passed
 * through resizeBitmap. Folders reuse contentID for the folder id and url for the folder name.
 */
package com.lanrotor.anywhere.model;

import android.graphics.Bitmap;

import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.util.ANWDebug;

/**
 * This is the class which defines the Document Thumbnail Object
 * 
 *
 */
public class ANWThumbnail
{
	private static final String TAG = "ANWThumbnail";
	
	private String url;
	private Bitmap bitmap;
	private String contentID;
	private boolean isDisplayed;
	private boolean isFolder;
	
	/**
	 * String literals are interned, so every instance locks this same object and bitmap access is
	 * serialised across all thumbnails.
	 */
	private String bitmapToken = "bitmapToken";
	
	public ANWThumbnail(String urlToSet)
	{
		url = urlToSet;
		bitmap = null;
		contentID = ANWController.getInstance().getContentIDFromThumbnailUrl(url);
		isDisplayed = false;
		isFolder = false;
	}
	
	public ANWThumbnail(String urlToSet, Bitmap bitmapToSet)
	{
		url = urlToSet;
		bitmap = resizeBitmap(bitmapToSet);
		contentID = ANWController.getInstance().getContentIDFromThumbnailUrl(url);
		isDisplayed = false;
		isFolder = false;
	}
	
	/**
	 * Leaves bitmap null and isDisplayed false by default.
	 */
	public ANWThumbnail(String idToSet, String urlToSet)
	{
		isFolder = true;
		contentID = idToSet;
		url = urlToSet;
	}
	
	final public String getFolderID() {
		return contentID;
	}
	
	final public String getFolderName() {
		return url;
	}
	
	final public boolean isFolder() {
		return isFolder;
	}
	
	public String getUrl() {
		return url;
	}

	public Bitmap getBitmap() {
		synchronized(bitmapToken){
			return bitmap;
		}
	}

	public void setBitmap(Bitmap bitmap) {
		synchronized(bitmapToken){
			this.bitmap = resizeBitmap(bitmap);
		}
	}

	public String getContentID() {
		return contentID;
	}
	
	private Bitmap resizeBitmap(Bitmap bitmapToSet)
	{
		
		Bitmap resizedBitmap = bitmapToSet;
		
		try{
			// Scale tall bitmaps down to thumbnail size
			if(bitmapToSet.getHeight() > 150){		
				resizedBitmap = Bitmap.createScaledBitmap(bitmapToSet, 100, 75, true);	
			}
			else {
				resizedBitmap = bitmapToSet;
			}
		}catch(Exception e){
			ANWDebug.log(TAG, e);
		}
		
		return resizedBitmap;
	}
	
	public Boolean isDisplayed()
	{
		return isDisplayed;
	}
	
	public void setIsDisplayed(Boolean isDisplayedToSet)
	{
		this.isDisplayed = isDisplayedToSet;
	}
}
