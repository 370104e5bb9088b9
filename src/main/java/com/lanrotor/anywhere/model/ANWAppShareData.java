/*
 * Holds one image frame of shared-screen data: its file name, its x and y placement, a key-frame
 * flag, the time its download began and the decoded bitmap once one is set. Setting the cancelled
 * flag, to either value, also releases the bitmap through recyleBitmap, which passes it to
 * ANWUtil.recycleBitmap and then clears the reference, so a second call does nothing.
 */
package com.lanrotor.anywhere.model;

import android.graphics.Bitmap;

import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;

import java.util.Date;

public class ANWAppShareData {

	private final static String TAG = "ANW_AppShareData";
	
	// download in progress
	private boolean canceled = false;
	
	// data info
	private String imgFileName;
	private boolean keyFrame;
	private int x;
	private int y;
	/**
	 * Milliseconds since the epoch, as set by the caller; it stays 0 until setDtDownload runs.
	 */
	private long dtDownload;
	
	// data
	private Bitmap bitmap;

	public ANWAppShareData(String imgFileName, int x, int y, boolean keyFrame) {
		this.imgFileName = imgFileName;
		this.x = x;
		this.y = y;
		this.keyFrame = keyFrame;
	}
	
	public boolean isCancelled() {
		return canceled;
	}
	
	public void setCancelledValue(boolean value) {
		this.canceled = value;
		recyleBitmap();
	}
	
	public final void setBitmap(Bitmap bmp) {
		this.bitmap = bmp;
	}
	
	public String getImgFileName() {
		return imgFileName;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public long getDtDownload() {
		return dtDownload;
	}

	public void setDtDownload(long dtDownload) {
		this.dtDownload = dtDownload;
	}
	
	/**
	 * Current time minus dtDownload in milliseconds; if dtDownload was never set, the result is
	 * the whole epoch time.
	 */
	public long getElapsedTimeSinceDownloadBegin() {
		Date now = new Date();
		long elapsedTime = now.getTime() - getDtDownload();
		return elapsedTime;
	}
	
	public boolean isKeyFrame() {
		return keyFrame;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public final void recyleBitmap() {
		Bitmap bmp = getBitmap();
		if(bmp != null) {
			ANWUtil.recycleBitmap(bmp, getImgFileName());
			setBitmap(null);
		}
	}
	
	public final void display() {
		ANWDebug.log(TAG, "##### " + imgFileName);
		ANWDebug.log(TAG, "bmp = " + bitmap);
		if(bitmap != null) {
			ANWDebug.log(TAG, "size = " + bitmap.getWidth() + " x " + bitmap.getHeight());
		}
		ANWDebug.log(TAG, "KEY FRAME = " + keyFrame);
		ANWDebug.log(TAG, "x = " + x + ", y = " + y);
	}
}
