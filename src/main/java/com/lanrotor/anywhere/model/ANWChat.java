/*
 * Keeps the ordered messages of one conversation and a count of messages added since the list was
 * last read. addMessage merges a message into the previous entry when sender ID, user and isFromMe
 * all match, so consecutive messages from one sender become one entry, while the unread count
 * still rises for each call. getMessages resets that count as a side effect, and the recipient
 * flags and IDs are fixed at construction.
 */
package com.lanrotor.anywhere.model;

import com.lanrotor.anywhere.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * contains messages of a chat room
 *
 */
public class ANWChat {
	
	private static final String TAG = "ANW_CHAT";
	
	private List<ANWMessage> messages;
	private int unreadMessage;
	private boolean isPrivateChat;
	private boolean isToModerators;
	private boolean isToPresenters;
	private String userID;
	private String recipientId;
	private String recipient2Id;
	
	public ANWChat(String userID, String recipientId, String recipient2Id, boolean isPrivateChat, boolean isToModerators, boolean isToPresenters) {
		
		this.userID = userID;
		this.messages = new ArrayList<ANWMessage>();
		this.isPrivateChat = isPrivateChat;
		this.isToModerators = isToModerators;
		this.isToPresenters = isToPresenters;
		this.recipientId = recipientId;
		this.recipient2Id = recipient2Id;
		this.unreadMessage = 0;
	}
	
	/**
	 * add a message to this chat
	 * @param message
	 */
	public final void addMessage(ANWMessage message) {
		
		ANWMessage lastmessage = null;
		if(messages.size() > 0) {
			lastmessage = messages.get(messages.size() - 1);
		}
		
		boolean addToOldMessage = false;
		if(lastmessage != null) {
			// Both the IDs and the user values must be non-null and equal, so a null on the new
			// message always prevents merging.
			boolean b1 = (message.getUserID() != null && message.getUserID().equals(lastmessage.getUserID()));
			boolean b2 = (message.getUser() != null && message.getUser().equals(lastmessage.getUser()));
			if(b1 && b2 && lastmessage.isFromMe() == message.isFromMe()) {
				addToOldMessage = true;
			}
			else {
				addToOldMessage = false;
			}
		}
		
		if(addToOldMessage) {
			// The text and date are handed to the last entry's setMessage instead of adding a new
			// entry, yet the unread count below still rises by one.
			lastmessage.setMessage(message.getMessage(), message.getDateTime());
		}
		else {
			this.messages.add(message);
		}
		
		this.unreadMessage++;
		ANWDebug.log(TAG, "########### ADD MESSAGE, unread = " + this.unreadMessage);
	}
	
	/**
	 * get the messages
	 * @return the messages
	 */
	public final List<ANWMessage> getMessages() {
		// Reading the list counts as reading every message, so any call here, even one only to
		// check the size, zeroes the unread count.
		this.unreadMessage = 0;
		ANWDebug.log(TAG, "########### GET MESSAGES, unread = " + this.unreadMessage);
		return this.messages;
	}
	
	public final String getUserID() {
		return this.userID;
	}
	
	/**
	 * Falls back to this chat's own userID when no message has been added, or after clear has
	 * emptied the list.
	 */
	public final String getFirstMessageUserID() {
		if(this.messages.size() > 0) {
			ANWMessage msg = this.messages.get(0);
			return msg.getUserID();
		}
		else {
			return getUserID();
		}
	}
	
	/**
	 * get the number of unread message
	 * @return
	 */
	public final int getNbUnreadMessage() {
		return this.unreadMessage;
	}
	
	public final boolean isPrivateChat() {
		return this.isPrivateChat;
	}
	
	public final boolean isToModerators() {
		return this.isToModerators;
	}
	
	public final boolean isToPresenters() {
		return this.isToPresenters;
	}
	
	public final String recipientId() {
		return this.recipientId;
	}
	
	public final String recipient2Id() {
		return this.recipient2Id;
	}
	
	/**
	 * clean the chat
	 */
	public final void clear() {
		this.messages.clear();
	}

}
