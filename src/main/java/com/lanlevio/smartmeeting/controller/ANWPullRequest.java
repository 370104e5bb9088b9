/*
 * Runs one streaming pull request on a background thread and hands each line read to
 * ANWEventParserManager's queue. It stops when the stream ends, times out or the task is
 * cancelled. A normal finish calls ANWPullCommunication.refreshPull, which chains the next
 * request.
 */
package com.lanlevio.smartmeeting.controller;

import android.os.AsyncTask;

import com.lanlevio.smartmeeting.util.ANWDebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Used for PULL mechanism
 */
public class ANWPullRequest extends AsyncTask<String, Void, Void> {
	private static final String TAG = "ANW_PullRequest";
	
	/**
	 * volatile because stopProcess writes it from another thread while the read loop checks it.
	 */
	private volatile Boolean cancelled = false;

	@Override
	protected Void doInBackground(String... params) {
		// Holds the start time here; only the timeout branch turns it into elapsed milliseconds.
		long diff = System.currentTimeMillis();
		
		String url = params[0];
		BufferedReader br = null;
		
		try {
			ANWDebug.log(TAG, "TEST: Streaming pull to send: Url: " + url);
			br = ANWHttpClientManager.getInstance().executeRequestStreaming(url);
			
	        String line = null;
	        if (br != null) {
		        // The flag is checked after readLine returns, so a line read after cancellation is
		        // dropped rather than enqueued.
		        while (((line = br.readLine()) != null) && !cancelled) {		        
		        	ANWEventParserManager.getInstance.enqueueData(line);
		        }
		        
		        br.close();
	        }
	        
	        ANWDebug.log(TAG, "TEST: (Streaming end)");
		} catch (SocketTimeoutException e) {
			diff = System.currentTimeMillis() - diff;
			ANWDebug.log(TAG, "End of streaming after " + diff + " ms: URL: " + url);
		} catch (Exception e) {
			ANWDebug.log(TAG,  "Error in streaming process (URL: " + url + ")", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					ANWDebug.log(TAG, "Error closing stream (URL: " + url + ")", e);
				}
			}
		}
		
		ANWDebug.log(TAG, "End of streaming");
		
		return null;
	}
	
	public final void stopProcess() {
		ANWDebug.log(TAG, "Cancel streaming");
		
		cancelled = true;
		// With cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so a stopped
		// request does not chain another pull.
		this.cancel(true);
	}
	
	protected void onCancelled() {
		ANWDebug.log(TAG, "Streaming pull request cancelled");
	}

	protected void onPostExecute(Void result) {
		ANWDebug.log(TAG, "Post execute refresh streaming pull");

		// Runs on the main thread after each request that was not cancelled. It chains the next
		// pull even after errors, because doInBackground catches them.
		ANWPullCommunication.getInstance.refreshPull();
	}
}
