/*
 * Runs a long-poll loop. Each ANWPullRequest streams one action.pull URL, and when it completes it
 * calls refreshPull, which starts the next request unless stopPullService has set stopRefresh. The
 * scriptset sent with each round can be replaced through setNextScriptset between rounds.
 * isRunning keeps startPullService from launching a second chain.
 */
package com.lanrotor.anywhere.controller;

import com.lanrotor.anywhere.util.ANWDebug;

public class ANWPullCommunication {
	
	private static final String TAG = "ANW_PullCommunication";
	public static final ANWPullCommunication getInstance = new ANWPullCommunication();
	
	private String scriptset;
	private boolean stopRefresh;
	
	private ANWPullRequest pullRequest;
	
	private ANWPullCommunication() {
		pullRequest = null;
		isRunning = false;
		init();
	}
	
	public boolean isRunning;
	
	/**
	 * Resets the scriptset to "0" and clears both flags, so a new session starts from a clean
	 * state.
	 */
	public final void init() {
		scriptset = "0";
		isRunning = false;
		stopRefresh = false;
	}
	
	public final void startPullService() {
		if (!isRunning) {
			ANWDebug.log(TAG,"Start pull service, stop: " + stopRefresh);			
			runPullRequest();
			isRunning = true;
		}
	}
	
	public final void refreshPull() {
		ANWDebug.log(TAG,"Refresh pull, stop: " + stopRefresh);
		if (!stopRefresh)
			runPullRequest();	
		else {
			isRunning = false;
			ANWDebug.log(TAG,"Pull action stopped");
		}
	}
	
	private final void runPullRequest() {
		ANWDebug.log(TAG,"Run pull request");
		
		// The guid is the current time in milliseconds, so each round's URL differs. WaitingTime
		// asks for 30000 ms.
		String url = String.format(
				"https://%1$s/action.pull?scriptset=%2$s&guid=%3$s&WaitingTime=30000&isFlushable=True", 
				ANWHttpClient.HTTP_CLIENT.getServerAddress(),
				scriptset,
				Long.toString(System.currentTimeMillis()));

		pullRequest = new ANWPullRequest();
		pullRequest.execute(url);
	}

	/**
	 * AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so refreshPull
	 * does not run and isRunning stays true. init must be called before startPullService will
	 * start again.
	 */
	public final void stopPullService() {
		ANWDebug.log(TAG,"Stop refresh pull");
		pullRequest.stopProcess();	
		stopRefresh = true;
	}
	
	public final void setNextScriptset(String nextScriptset) {
		this.scriptset = nextScriptset;
		ANWDebug.log(TAG,"NextScriptSet = "+ nextScriptset);
	}

}
