/*
 * Callback reporting that an operation finished or failed.
 */
package com.lanlevio.smartmeeting.controller;

public interface ANWCallbackEvent {
	public void onFinish();
	public void onFailed();
}
