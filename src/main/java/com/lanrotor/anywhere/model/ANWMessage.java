/*
 * Holds one chat entry: sender name and id, HTML-decoded text, whether the local user sent it, and
 * a time string; later texts can be appended to the same entry.
 */
package com.lanrotor.anywhere.model;

import android.text.Html;

/**
 * This is the class which defines the Message Object
 * 
 *
 */
public class ANWMessage {
	
	private String user;
	private String userID;
	private String message;
	private boolean fromMe;	
	private String dateTime;
	
	public ANWMessage(String userToSet, String userIDToSet, String messageToSet, boolean fromMeToSet, String dateTimeToSet)
	{
		user = userToSet;
		userID = userIDToSet;
		
		// Markup and entities are turned into plain text before the text is stored.
		message = Html.fromHtml(messageToSet).toString();
		fromMe = fromMeToSet;
		dateTime = dateTimeToSet;
	}
	
	final public String getUser()
	{
		return user;
	}
	
	final public String getUserID()
	{
		return userID;
	}

	final public String getMessage()
	{
		// Unescape escaped single quotes
		return message.replaceAll("\\\\'", "'" );
	}
	
	public void setMessage(String messageToSet, String dateTimeToSet) 
	{
		// Appends on a new line instead of replacing; the time becomes that of the newest text.
		message += "\n" + Html.fromHtml(messageToSet).toString();
		dateTime = dateTimeToSet;
	}
	
	final public boolean isFromMe()
	{
		return fromMe;
	}
	
	
	final public String getDateTime()
	{
		return dateTime;
	}

}
