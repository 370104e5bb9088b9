/*
 * An AsyncTask whose completion callback logs its url and result fields. onPostExecute runs on the
 * main thread once doInBackground returns.
 */
package com.lanlevio.smartmeeting.controller;

import android.os.AsyncTask;

import com.lanlevio.smartmeeting.util.ANWDebug;

/**
 * Post upload request
 */
public class ANWPostUploadRequest extends AsyncTask<String, Void, Void> {
	private final static String TAG = "ANW_PostUploadRequest";
	private String result;
	private String url;

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}

	protected void onPostExecute(Void result) {
		ANWDebug.log(TAG, "###### ON POST EXECUTE");
		ANWDebug.log(TAG, "RESULT REQUEST : URL = " + url);
		ANWDebug.log(TAG, "RESULT = " + this.result);
	}
}
