/*
 * Process-wide map from cursor name to bitmap, reached only through the single CACHE instance
 * because the constructor is private. A key stored with a null bitmap is reported by
 * getStateCursor as CURSOR_IS_DOWNLOADING, separately from a key that is absent.
 */
package com.lanrotor.anywhere.model;

import android.graphics.Bitmap;

import com.lanrotor.anywhere.util.ANWDebug;

import java.util.HashMap;

public class ANWCacheCursor {

	public static final String TAG = "CacheCursor";

	public static final ANWCacheCursor CACHE = new ANWCacheCursor();

	public static final int CURSOR_DOWNLOADED = 0;
	public static final int CURSOR_IS_DOWNLOADING = 1;
	public static final int CURSOR_UNKNOWN = 2;
	
	// cache for the cursor, in bitmap
	private HashMap<String, Bitmap> cacheCursor = new HashMap<String, Bitmap>();
	
	private ANWCacheCursor() {
		
	}
	
	public final Bitmap getCursor(String cursor) {
		return this.cacheCursor.get(cursor);
	}
	
	public final void updateCursor(String cursor, Bitmap bmp) {
		ANWDebug.log(TAG, "update Cache Cursor : " + cursor + " => " + bmp);
		this.cacheCursor.put(cursor, bmp);
	}
	
	/**
	 * A non-null bitmap gives CURSOR_DOWNLOADED, a key present with a null value gives
	 * CURSOR_IS_DOWNLOADING, and an absent key gives CURSOR_UNKNOWN.
	 */
	public final int getStateCursor(String cursor) {
		int state = CURSOR_IS_DOWNLOADING;
		Bitmap b = this.cacheCursor.get(cursor);
		if(b != null) {
			state = CURSOR_DOWNLOADED;
		}
		else if(!this.cacheCursor.containsKey(cursor)) {
			state = CURSOR_UNKNOWN;
		}
		
		return state;
	}
}
