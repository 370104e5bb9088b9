/*
 * Keeps the process-wide security key and server address in the HTTP_CLIENT singleton; both stay
 * null until their setters run, and each setter logs the change.
 */
package com.lanrotor.anywhere.controller;

import com.lanrotor.anywhere.util.ANWDebug;

public class ANWHttpClient {
	private static final String TAG = "ANW_HttpClient";

	/**
	 * Single-ton.
	 */
	public static final ANWHttpClient HTTP_CLIENT = new ANWHttpClient();

	/**
	 * Instance variables.
	 */
	private String securityKey;
	private String serverAddress;

	public final String getSecurityKey() {
		return securityKey;
	}

	public final void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
		ANWDebug.log(TAG, "Set SecurityKey");
	}

	public final String getServerAddress() {
		return serverAddress;
	}

	public final void setServerAddress(String serverAddress) {
		// The address is logged in full, whereas the key setter logs only that a key was set.
		this.serverAddress = serverAddress;
		ANWDebug.log(TAG, "Set server address : " + this.serverAddress);
	}

	/**
	 * Constructor.
	 */
	private ANWHttpClient() {
	}
}
