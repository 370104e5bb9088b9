package com.lanrotor.anywhere.controller;

/**
 * Callback interface to return the response asynchronous request
 */
public interface ANWCallbackEvent {

	/**
	 * Return when the request is finished succesfully
	 */
	public void onFinish();
	
	/**
	 * Return when the request is finished not succesfully
	 */
	public void onFailed();
}
