/*
 * Holds the server address and security key in one shared instance; both fields stay null until
 * their setters run.
 */
package com.lanlevio.smartmeeting.controller;

import com.lanlevio.smartmeeting.util.ANWDebug;

/**
 * Singleton classe manage HttpClient connection between application and
 * meeting server
 * 
 * 
 */
public class ANWHttpClient {

	private final static String TAG = "ANW_HttpClient";

	// Property
	private String securityKey;
	private String serverAddress;

	/**
	 * Created eagerly when the class loads; the private constructor stops other code from making
	 * instances.
	 */
	public final static ANWHttpClient HTTP_CLIENT = new ANWHttpClient();

	// Getter & Setter
	public final String getSecurityKey() {
		return securityKey;
	}

	public final void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
		// Only the fact that the key was set is logged, never the key itself.
		ANWDebug.log(TAG, "Set SecurityKey");
	}

	public final String getServerAddress() {
		return serverAddress;
	}

	public final void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
		ANWDebug.log(TAG, "Set server address : " + this.serverAddress);
	}

	private ANWHttpClient() {
	}

}
