/*
 * Runs one streaming pull request in the background and queues each received line for
 * ANWEventParserManager. It stops when the stream ends, a socket times out or the task is
 * cancelled. A task that completes normally calls ANWPullCommunication.refreshPull, which starts
 * the next round; a cancelled one does not.
 */
package com.lanrotor.anywhere.controller;

import android.os.AsyncTask;

import com.lanrotor.anywhere.util.ANWDebug;

import java.io.BufferedReader;
import java.net.SocketTimeoutException;

public class ANWPullRequest extends AsyncTask<String, Void, Void> {

	private static final String TAG = "ANW_PullRequest";
	 
	/**
	 * Volatile because stopProcess writes it from the caller's thread while the background loop
	 * reads it.
	 */
	private volatile Boolean cancelled;

	public ANWPullRequest() {
		cancelled = false;		
	}
	
	@Override
	protected Void doInBackground(String... params) {
		String url = null;
		BufferedReader br = null;
		long startTime = System.currentTimeMillis();
		try {
			url = params[0];
			ANWDebug.log(TAG,"TEST: Streaming pull to send: Url: " + url);
			
			br = ANWHttpClientManager.getInstance().executeRequestStreaming(url);
			if (br != null) {
				String line = null;
				// readLine runs before the flag is checked, so a line read after cancellation is
				// dropped rather than queued.
				while((line = br.readLine()) != null && !cancelled) {
					ANWEventParserManager.getInstance.enqueueData(line);
				}
			}
			
			ANWDebug.log(TAG,"TEST: (Streaming end)");
		}
		catch (SocketTimeoutException e) {
			long elapsedTime = System.currentTimeMillis() - startTime;
			ANWDebug.log(TAG,"End of streaming after " + elapsedTime + " ms: URL: " + url);
		} catch (Exception e) {
			ANWDebug.log(TAG,"Error in streaming process (URL: " + url + ")",e);
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
				ANWDebug.log(TAG, e);
			}
		}		
		ANWDebug.log(TAG,"End of streaming");
		
		return null;
	}
	public final void stopProcess(){
		ANWDebug.log(TAG,"Cancel streaming");
		cancelled = true;		
		// Setting the flag and calling cancel(true) together end the loop and keep onPostExecute
		// from scheduling another round.
		this.cancel(true);
	}
	
	@Override
	protected void onCancelled() {
		ANWDebug.log(TAG,"Streaming pull request cancelled");
	}
	
	@Override
	protected void onPostExecute(Void prmEnabled) {	
		ANWDebug.log(TAG,"Post execute refresh streaming pull");
		ANWPullCommunication.getInstance.refreshPull();
	}
}
