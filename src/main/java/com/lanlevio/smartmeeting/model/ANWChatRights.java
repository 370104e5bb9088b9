package com.lanlevio.smartmeeting.model;

public class ANWChatRights 
{
	/**
	 * One bit per right. Bits of the incoming int above 0x08 are ignored.
	 */
	private static final byte maskPublicChat = 0x01;
	private static final byte maskPrivateChat = 0x02;
	private static final byte maskChatToModerator = 0x04;
	private static final byte maskChatToPresenter = 0x08;
	
	/**
	 * All rights are false until setChatRights is called.
	 */
	private boolean publicChatAllowed;
	private boolean privateChatAllowed;
	private boolean chatToModeratorsAllowed;
	private boolean chatToPresentersAllowed;

	/*
	/// <summary>
	/// mask correspondant aux droits effectués sur le chat
	/// </summary>
	*/
	final void setChatRights(int chatRights)
	{
		this.publicChatAllowed 			= (chatRights & maskPublicChat)       != 0;
		this.privateChatAllowed 		= (chatRights & maskPrivateChat)      != 0;
		this.chatToModeratorsAllowed 	= (chatRights & maskChatToModerator)  != 0;
		this.chatToPresentersAllowed	= (chatRights & maskChatToPresenter)  != 0;
	}

	/*
	/// <summary>
	/// indique si les droits attendees existent en sending chat to modérateurs.
	/// </summary>
	/// <value><c>true</c> if [chat to moderators allowed]; otherwise, <c>false</c>.</value>
	*/
	public final boolean isChatToModeratorsAllowed()
	{
		return chatToModeratorsAllowed;
	}

	/*
	/// <summary>
	/// indique si les droits attendees existent en sending chat to presenters
	/// </summary>
	/// <value><c>true</c> if [chat to presenters allowed]; otherwise, <c>false</c>.</value>
	*/
	public final boolean isChatToPresentersAllowed()
	{
		return chatToPresentersAllowed;
	}

	/*
	/// <summary>
	/// indique si les droits attendees existent en sending public chat
	/// </summary>
	/// <value><c>true</c> if [public chat allowed]; otherwise, <c>false</c>.</value>
	*/
	public final boolean isPublicChatAllowed()
	{
		return publicChatAllowed;
	}

	/*
	/// <summary>
	/// indique si les droits attendees existent en sending private chat
	/// </summary>
	/// <value><c>true</c> if [private chat allowed]; otherwise, <c>false</c>.</value>
	*/
	public final boolean isPrivateChatAllowed()
	{
		return privateChatAllowed;
	}
}
