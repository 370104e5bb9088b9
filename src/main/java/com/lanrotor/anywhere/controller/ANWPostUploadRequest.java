/*
 * An AsyncTask whose background step returns at once and whose completion only logs its url and
 * result fields.
 */
package com.lanrotor.anywhere.controller;

import android.os.AsyncTask;

import com.lanrotor.anywhere.util.ANWDebug;

public class ANWPostUploadRequest extends AsyncTask<String, Void, Void> {
	private static final String TAG = "ANW_PostUploadRequest";
	private String result;
	private String url;

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}
	
	@Override
	protected void onPostExecute(Void prmEnabled) {	
		ANWDebug.log(TAG,"###### ON POST EXECUTE");
		ANWDebug.log(TAG,"RESULT REQUEST : URL = " + url);
		ANWDebug.log(TAG,"RESULT = " + result);
	}
	
}
