/*
 * Holds either a content thumbnail, identified by a URL whose content ID is looked up through the
 * controller, or a folder entry that reuses the url and contentID fields for its name and ID.
 * Bitmap reads and writes synchronize on one lock, and every stored bitmap passes through
 * resizeBitmap first.
 */
package com.lanlevio.smartmeeting.model;

import android.graphics.Bitmap;

import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.util.ANWDebug;

public class ANWThumbnail {
	private static final String TAG = "ANWThumbnail";
	private String url;
	private Bitmap bitmap;
	private String bitmapToken = "bitmapToken";
	private String contentID;
	private boolean isFolder;

	private boolean isDisplayed;

	public ANWThumbnail(String url) {
		this.url = url;
		this.bitmap = null;
		this.contentID = ANWController.getInstance().getContentIDFromThumbnailUrl(this.url);
		this.isDisplayed = false;
		this.isFolder = false;
	}

	public ANWThumbnail(String url, Bitmap bitmap) {
		this.url = url;
		this.bitmap = resizeBitmap(bitmap);
		this.contentID = ANWController.getInstance().getContentIDFromThumbnailUrl(this.url);
		this.isDisplayed = false;
		this.isFolder = false;
	}

	/**
	 * Folder entries keep no bitmap and skip the controller lookup; isDisplayed keeps its default
	 * false.
	 */
	public ANWThumbnail(String folderID, String folderName) {
		this.isFolder = true;		
		this.contentID = folderID;
		this.url = folderName;
	}

	/**
	 * Gets the folderID if thumbnail is a folder
	 */
	public final String getFolderID() {
		return this.contentID;
	}
	
	/**
	 * Gets the folderName if thumbnail is a folder
	 */
	public final String getFolderName() {
		return this.url;
	}
	

	public final boolean isFolder() {
		return this.isFolder;
	}
	
	public String getUrl() {
		return this.url;
	}

	public Bitmap getBitmap() {
		synchronized (this.bitmapToken) {
			return this.bitmap;
		}
	}

	public void setBitmap(Bitmap bitmap) {
		synchronized (this.bitmapToken) {
			this.bitmap = resizeBitmap(bitmap);
		}
	}
	
	public String getContentID() {
		return this.contentID;
	}

	private Bitmap resizeBitmap(Bitmap bitmap) {
		try {
			// Only images taller than 150 pixels shrink, always to exactly 100x75 whatever their
			// ratio: a 400x300 image becomes 100x75, while a 200x150 one is unchanged. A null
			// bitmap throws here, is logged, and null is returned.
			if (bitmap.getHeight() > 150) {
	            bitmap = Bitmap.createScaledBitmap(bitmap, 100, 75, true);
	        }			
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
		return bitmap;
	}

	public Boolean isDisplayed() {
		return isDisplayed;
	}

	public void setIsDisplayed(Boolean value) {
		this.isDisplayed = value;
	}
}
