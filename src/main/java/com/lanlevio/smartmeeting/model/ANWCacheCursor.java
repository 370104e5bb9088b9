package com.lanlevio.smartmeeting.model;

import android.graphics.Bitmap;

import com.lanlevio.smartmeeting.util.ANWDebug;

import java.util.HashMap;

public class ANWCacheCursor
{
	 
	  public final static String TAG = "CacheCursor";
	
	  public final static int CURSOR_DOWNLOADED = 0x00;
	  public final static int CURSOR_IS_DOWNLOADING = 0x01;
	  public final static int CURSOR_UNKNOWN = 0x02;
	  
	  private HashMap<String,Bitmap> cacheCursor;
	  
	  /**
	   * Single shared instance, since the constructor is private. The map behind it is a plain
	   * HashMap with no locking.
	   */
	  public final static ANWCacheCursor CACHE = new ANWCacheCursor();
	  
	  private ANWCacheCursor() 
	  {
	   cacheCursor = new HashMap<String,Bitmap>();
	  }
	  
	  public final Bitmap getCursor(String cursorType)
	  {
		  return cacheCursor.get(cursorType);
		  
	  }
	  
	  /**
	   * Storing a null bitmap under a key marks that cursor as downloading in getStateCursor.
	   */
	  public final void updateCursor(String cursorType, Bitmap bmCursor) 
	  {
	   ANWDebug.log(TAG, "update Cache Cursor : " + cursorType + " => " + bmCursor);
	   cacheCursor.put(cursorType, bmCursor);
	  }
	  
	  public final int getStateCursor(String cursorType)
	  {
		  // Etat UNKONW, si le bmp est == null et qu'il n'y a pas d'entree dans la HashTable.
	   // Etat IS DONWLOADING si le bmp = null et dans la hash table on a une entree
	   // Etat  DOWNLOADED si le bmp != null
		  if(cacheCursor.get(cursorType) != null)
			  return ANWCacheCursor.CURSOR_DOWNLOADED;
	   else if(cacheCursor.containsKey(cursorType))
	    return ANWCacheCursor.CURSOR_IS_DOWNLOADING;
	   else
	    return ANWCacheCursor.CURSOR_UNKNOWN;
	  }
}
