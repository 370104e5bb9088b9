package com.lanlevio.smartmeeting.model;

import android.graphics.Bitmap;

import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;

import java.util.Date;

public class ANWAppShareData
{
	private final static String TAG = "ANW_AppShareData";
	
	private boolean canceled;
	private String 	imgFileName;
	private int 	x;
	private int 	y;
	private long 	dtDownload;
	private boolean keyFrame;
	private Bitmap 	bitmap;
	
	public ANWAppShareData(String imgFileName, int x, int y, boolean keyFrame)
	{
		this.canceled = false;
		this.imgFileName = imgFileName;
		this.x = x;
		this.y = y;
		this.keyFrame = keyFrame;
	}
	
	/*
	/// <summary>
	/// indique si en lancement de thread de download a été annulé
	/// </summary>
	*/
	public boolean isCancelled()
	{
		return canceled;
	}

	/**
	 * Setting the flag, to true or to false, also recycles and drops the current bitmap. After
	 * this call getBitmap returns null.
	 */
	public void setCancelledValue(boolean value)
	{
		canceled = value;
		recyleBitmap();
	}

	
	/*
	/// <summary>
	/// Update l'image associé a cette appartage
	/// </summary>
	*/
	public final void setBitmap(final Bitmap bmp)
	{
		this.bitmap = bmp;
	}

	
	/*
	/// <summary>
	/// retourne le nom du fichier image en cours d'affichage au sein de l'appShare
	/// </summary>
	/// <value>nom du fichier image </value>
	*/
	public String getImgFileName()
	{
		return imgFileName;
	}

	/*
	/// <summary>
	/// retourne la valeur X de la location du content
	/// </summary>
	*/
	public int getX()
	{
		return x;
	}

	/*
	/// <summary>
	/// retourne la valeur Y de la location du content
	/// </summary>
	*/
	public int getY()
	{
		return y;
	}
	
	/*
	/// <summary>
	/// valeur time de création du file
	/// </summary>
	*/
	public long getDtDownload()
	{
		return dtDownload;
	}
	public void setDtDownload(long value)
	{
		dtDownload = value;
	}

	/**
	 * dtDownload is read as epoch milliseconds. For example, dtDownload 1000 and now 4500 give
	 * 3500. If setDtDownload was never called, dtDownload is 0 and the result is the whole current
	 * epoch time.
	 */
	public long getElapsedTimeSinceDownloadBegin()
	{
		Date now = new Date();
		long elapsedTime = now.getTime() - dtDownload;
		return elapsedTime;
	}

	/*
	/// <summary>
	/// image représente une key frame ou pas
	/// </summary>
	*/
	public boolean isKeyFrame()
	{
		return keyFrame;
	}

	/*
	/// <summary>
	/// retourne la bitmap de l'image
	/// </summary>
	*/
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/*
	/// <summary>
	/// recycle le bitmap associé a la frame courante
	/// </summary>
	*/
	public final void recyleBitmap()
	{
		Bitmap bitmap = getBitmap();
		
		// The null check makes repeated calls harmless. The field is cleared so a recycled bitmap
		// is never handed out again.
		if (bitmap != null)
		{
			ANWUtil.recycleBitmap(bitmap, getImgFileName());
			setBitmap(null);
		}
	}

	/**
	 * Writes the frame state to the debug log and changes nothing.
	 */
	public final void display()
	{
		ANWDebug.log(TAG, "##### " + imgFileName);
		ANWDebug.log(TAG, "bmp = " + bitmap);
		if (bitmap != null)
		{
			ANWDebug.log(TAG, "size = " + bitmap.getWidth() + " x " + bitmap.getHeight());
		}
		ANWDebug.log(TAG, "KEY FRAME = " + keyFrame);
		
		ANWDebug.log(TAG, "x = " + x + ", y = " + y);
	}
	
};
