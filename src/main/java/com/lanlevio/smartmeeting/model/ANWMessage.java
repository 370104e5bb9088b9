/*
 * Holds one chat message with its sender, direction and time, keeping the text as plain text and
 * letting later messages be appended to it.
 */
package com.lanlevio.smartmeeting.model;

import android.text.Html;

public class ANWMessage {
	private String user;
	private String userID;
	private String message;
	private boolean fromMe;
	private String dateTime;

	public ANWMessage(String user, String userID, String message,
			boolean fromMe, String dateTime) {
		this.user = user;
		this.userID = userID;
		// Html.fromHtml drops markup and decodes entities, so &amp; is stored as &.
		this.message = Html.fromHtml(message).toString();
		this.fromMe = fromMe;
		this.dateTime = dateTime;
	}

	public final String getUser() {
		return user;
	}

	public final String getUserID() {
		return userID;
	}

	public final String getMessage() {
		// Turns each backslash-quote pair into a bare quote, so it\'s reads it's.
		String out = message.replaceAll("\\\\'", "'");
		return out;
	}

	public void setMessage(String message, String dateTime) {
		// Appends on a new line rather than replacing, and moves dateTime to the newest part.
		this.message += "\n" + Html.fromHtml(message).toString();
		this.dateTime = dateTime;
	}

	public final boolean isFromMe() {
		return fromMe;
	}

	public final String getDateTime() {
		return dateTime;
	}
}
