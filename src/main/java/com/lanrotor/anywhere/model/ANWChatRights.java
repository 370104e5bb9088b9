/*
 * Decodes an integer bit mask into four chat permissions. setChatRights is package-private, so
 * only code in this package can change them, and all four flags stay false until it runs.
 */
package com.lanrotor.anywhere.model;

public class ANWChatRights {
	private static final byte maskPublicChat = 1;
	private static final byte maskPrivateChat = 2;
	private static final byte maskChatToModerator = 4;
	private static final byte maskChatToPresenter = 8;
	
	private boolean publicChatAllowed;
	private boolean privateChatAllowed;
	private boolean chatToModeratorsAllowed;
	private boolean chatToPresentersAllowed;
	
	/**
	 * set the chat rights 
	 * @param mask
	 */
	final void setChatRights(int mask) {
		// Bits above 8 are ignored; for example mask 5 (1 + 4) allows public chat and chat to
		// moderators only.
		this.publicChatAllowed = (mask & maskPublicChat) != 0;
		this.privateChatAllowed = (mask & maskPrivateChat) != 0;
		this.chatToModeratorsAllowed = (mask & maskChatToModerator) != 0;
		this.chatToPresentersAllowed = (mask & maskChatToPresenter) != 0;
	}
	
	public final boolean isChatToModeratorsAllowed() {
		return this.chatToModeratorsAllowed;
	}
	
	public final boolean isChatToPresentersAllowed() {
		return this.chatToPresentersAllowed;
	}
	
	public final boolean isPublicChatAllowed() {
		return this.publicChatAllowed;
	}
	
	public final boolean isPrivateChatAllowed() {
		return this.privateChatAllowed;
	}
	
	
}
