/*
 * Keeps one conversation's message list, its unread counter and the recipient settings fixed at
 * construction. New messages go through addMessage, which either appends or folds into the last
 * entry. addMessage increments the unread counter on every call. getMessages resets that counter
 * and returns the live list, so the counter tracks calls made since the last read, not list
 * entries.
 */
package com.lanlevio.smartmeeting.model;

import com.lanlevio.smartmeeting.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

// La liste des messages reçus depuis l'envoie d'un nouveau message peut etre obtenue
// en appelant la methode getMessages. Avec cette methode le compteur pour les message reçu
// seront mis ŕ zero.
public class ANWChat
{
	private final static String TAG = "ANW_CHAT";
	
	private boolean isPrivateChat;
	private boolean isToModerators;
	private boolean isToPresenters;
	private String recipientId; 
	private String recipient2Id;

	private List<ANWMessage> messages;
	
	private String userID;  

	private int unreadMessage; // remettre ŕ zero en appelant getMessages()


	public ANWChat(String attendeeUserID, String contact1, String contact2, boolean isPrivateChat, boolean isToModerators, boolean isToPresenters)
	{
		this.userID = attendeeUserID;
		this.messages = new ArrayList<ANWMessage>();
		this.isPrivateChat = isPrivateChat;
		this.isToModerators = isToModerators;
		this.isToPresenters = isToPresenters;
		this.recipientId = contact1;
		this.recipient2Id = contact2;
		this.unreadMessage = 0;
	}

	/**
	 * Folds the message into the last entry only when both userID and user are non-null and equal
	 * to the last entry's, and isFromMe matches. Two received messages from the same user leave
	 * one entry holding the second text and date, yet unread goes from 0 to 2.
	 */
	public final void addMessage(ANWMessage message)
	{
		ANWMessage lastmessage = null;
		if (messages.size() > 0) 
			lastmessage = messages.get(messages.size() - 1);
		
		boolean isLastMessageFromSameUser = false;

		if (lastmessage != null)
		{
			boolean sameID = (message.getUserID() != null && message.getUserID().equals(lastmessage.getUserID()));
			boolean sameUser = (message.getUser() != null && message.getUser().equals(lastmessage.getUser()));
			if (sameID && sameUser)
			{				
				if (lastmessage.isFromMe() == message.isFromMe()) // same direction (sent or received)
				{
					isLastMessageFromSameUser = true;
				}
			}
		}

		if (isLastMessageFromSameUser)
		{
			lastmessage.setMessage(message.getMessage(), message.getDateTime());
		}
		else
		{
			messages.add(message);
		}

		unreadMessage++;
		
		
		ANWDebug.log(TAG, "########### ADD MESSAGE, unread = " + unreadMessage);
		
	}
	
	/**
	 * Returns the internal list itself, not a copy, so changes the caller makes show up in this
	 * chat. The counter is reset even if the result is ignored.
	 */
	public final List<ANWMessage> getMessages()
	{		
		unreadMessage = 0;
		ANWDebug.log(TAG, "########### GET MESSAGES, unread = " + unreadMessage);
		return this.messages;
	}

	public final String getUserID()
	{
		return this.userID;
	}
	
	/**
	 * On an empty list this falls back to the owner's userID rather than returning null.
	 */
	public final String getFirstMessageUserID()
	{
		return (messages.size() > 0) ? messages.get(0).getUserID() : getUserID();
	}
	
	public final int getNbUnreadMessage()
	{
		return this.unreadMessage;
	}
	
	public final boolean isPrivateChat()
	{
		return (this.isPrivateChat);
	}
	
	public final boolean isToModerators()
	{
		return (this.isToModerators);
	}
	
	public final boolean isToPresenters()
	{
		return (this.isToPresenters);
	}
	
	public final String recipientId() 
	{
		return (this.recipientId);
	}
	
	public final String recipient2Id()
	{
		return this.recipient2Id;
	}

	/**
	 * Empties the list but leaves unreadMessage at its current value.
	 */
	public final void clear()
	{
		this.messages.clear();
	}


}
