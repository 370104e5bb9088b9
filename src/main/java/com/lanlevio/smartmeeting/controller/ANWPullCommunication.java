/*
 * Drives a repeating long-poll loop. One shared instance builds each pull URL from the client's
 * server address and the current script set, then starts an ANWPullRequest. When that request
 * finishes, refreshPull starts the next one unless a stop was requested. init resets the script
 * set and the flags before a fresh session.
 */
package com.lanlevio.smartmeeting.controller;

import com.lanlevio.smartmeeting.util.ANWDebug;

/**
 * Used for PULL mechanism
 */
public class ANWPullCommunication {
	private static final String TAG = "ANW_PullCommunication";
	
	/**
	 * init() runs in the constructor, so the first start works without a separate call.
	 */
	public static final ANWPullCommunication getInstance = new ANWPullCommunication();
	public boolean isRunning = false;
	private boolean stopPull;
	private String nextScriptSet;
	private ANWPullRequest pullRequest;
	
	private ANWPullCommunication() {
		pullRequest = null;
		init();
	}
	
	public final void init() {
		this.nextScriptSet = "0";
		isRunning = stopPull = false;
	}

	public final void startPullService() {
		if (!isRunning) {
			ANWDebug.log(TAG, "Start pull service, stop: " + this.stopPull);
			runPullRequest();
			
			isRunning = true;
		}
	}
	
	/**
	 * Called when a pull request completes; after stopPullService it ends the loop by clearing
	 * isRunning instead of starting another request.
	 */
	public final void refreshPull() {
		ANWDebug.log(TAG, "Refresh pull, stop: " + this.stopPull);
		if (!stopPull) {
			runPullRequest();
		} else {
			isRunning = false;
			ANWDebug.log(TAG, "Pull action stopped");
		}
	}
	
	private final void runPullRequest() {		
		ANWDebug.log(TAG, "Run pull request");
		// guid is the current time in milliseconds, which makes each pull URL different.
		final String url = String.format("https://%1$s/action.pull?scriptset=%2$s&guid=%3$s&WaitingTime=30000&isFlushable=True",
				ANWHttpClient.HTTP_CLIENT.getServerAddress(),
				nextScriptSet, Long.toString(System.currentTimeMillis()));
		pullRequest = new ANWPullRequest();
		pullRequest.execute(url);
			
	}
	
	public final void stopPullService() {
		ANWDebug.log(TAG, "Stop refresh pull");
		// Cancels the running request and sets stopPull, so a completion that still arrives does
		// not start a new one.
		this.pullRequest.stopProcess();
		this.stopPull = true;
	}
	
	public final void setNextScriptset(String nextScriptSet) {
		// Takes effect on the next runPullRequest, not on the request already in flight.
		this.nextScriptSet = nextScriptSet;
		ANWDebug.log(TAG, "NextScriptSet = " + nextScriptSet);
	}
}
