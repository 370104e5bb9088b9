package com.lanrotor.anywhere.model;

/**
 * Holds the participant permission flags for one meeting. Every flag is a Boolean object, not a
 * primitive, so each one starts as null. Null means "not set" and is distinct from false.
 */
public class ANWMeetingRights 
{
	/**
	 * Unboxing any of these flags while it is still null, for example in if
	 * (getParticipantsCanPrintContent()), throws NullPointerException. Callers must null-check
	 * first or compare with Boolean.TRUE.equals(...).
	 */
	private Boolean participantsCanAnnotateContent;
	private Boolean participantsCanChatToModerators;
	private Boolean participantsCanChatToPresenters;
	private Boolean participantsCanDialToThemselves;
	private Boolean participantsCanPrintContent;
	private Boolean participantsCanSaveContent;
	private Boolean participantsCanUsePrivateChat;
	private Boolean participantsCanUsePrivateFileTransfer;
	private Boolean participantsCanUsePublicChat;
	private Boolean participantsCanUsePublicFileTransfer;
	private Boolean participantsCanViewContentList;
	private Boolean participantsCanViewContentNotBeingShared;
	private Boolean participantsCanViewParticipantList;
	private Boolean participantsCanViewThumbnails;
	
	/**
	 * Leaves every flag null. Only the setters give a flag a value, and passing null to a setter
	 * returns that flag to "not set".
	 */
	public ANWMeetingRights()
	{
		
	}

	/**
	 * @return the participantsCanAnnotateContent
	 */
	public Boolean getParticipantsCanAnnotateContent() {
		return participantsCanAnnotateContent;
	}

	/**
	 * @param participantsCanAnnotateContent the participantsCanAnnotateContent to set
	 */
	public void setParticipantsCanAnnotateContent(
			Boolean participantsCanAnnotateContent) {
		this.participantsCanAnnotateContent = participantsCanAnnotateContent;
	}

	/**
	 * @return the participantsCanChatToModerators
	 */
	public Boolean getParticipantsCanChatToModerators() {
		return participantsCanChatToModerators;
	}

	/**
	 * @param participantsCanChatToModerators the participantsCanChatToModerators to set
	 */
	public void setParticipantsCanChatToModerators(
			Boolean participantsCanChatToModerators) {
		this.participantsCanChatToModerators = participantsCanChatToModerators;
	}

	/**
	 * @return the participantsCanChatToPresenters
	 */
	public Boolean getParticipantsCanChatToPresenters() {
		return participantsCanChatToPresenters;
	}

	/**
	 * @param participantsCanChatToPresenters the participantsCanChatToPresenters to set
	 */
	public void setParticipantsCanChatToPresenters(
			Boolean participantsCanChatToPresenters) {
		this.participantsCanChatToPresenters = participantsCanChatToPresenters;
	}

	/**
	 * @return the participantsCanDialToThemselves
	 */
	public Boolean getParticipantsCanDialToThemselves() {
		return participantsCanDialToThemselves;
	}

	/**
	 * @param participantsCanDialToThemselves the participantsCanDialToThemselves to set
	 */
	public void setParticipantsCanDialToThemselves(
			Boolean participantsCanDialToThemselves) {
		this.participantsCanDialToThemselves = participantsCanDialToThemselves;
	}

	/**
	 * @return the participantsCanPrintContent
	 */
	public Boolean getParticipantsCanPrintContent() {
		return participantsCanPrintContent;
	}

	/**
	 * @param participantsCanPrintContent the participantsCanPrintContent to set
	 */
	public void setParticipantsCanPrintContent(Boolean participantsCanPrintContent) {
		this.participantsCanPrintContent = participantsCanPrintContent;
	}

	/**
	 * @return the participantsCanSaveContent
	 */
	public Boolean getParticipantsCanSaveContent() {
		return participantsCanSaveContent;
	}

	/**
	 * @param participantsCanSaveContent the participantsCanSaveContent to set
	 */
	public void setParticipantsCanSaveContent(Boolean participantsCanSaveContent) {
		this.participantsCanSaveContent = participantsCanSaveContent;
	}

	/**
	 * @return the participantsCanUsePrivateChat
	 */
	public Boolean getParticipantsCanUsePrivateChat() {
		return participantsCanUsePrivateChat;
	}

	/**
	 * @param participantsCanUsePrivateChat the participantsCanUsePrivateChat to set
	 */
	public void setParticipantsCanUsePrivateChat(
			Boolean participantsCanUsePrivateChat) {
		this.participantsCanUsePrivateChat = participantsCanUsePrivateChat;
	}

	/**
	 * @return the participantsCanUsePrivateFileTransfer
	 */
	public Boolean getParticipantsCanUsePrivateFileTransfer() {
		return participantsCanUsePrivateFileTransfer;
	}

	/**
	 * @param participantsCanUsePrivateFileTransfer the participantsCanUsePrivateFileTransfer to set
	 */
	public void setParticipantsCanUsePrivateFileTransfer(
			Boolean participantsCanUsePrivateFileTransfer) {
		this.participantsCanUsePrivateFileTransfer = participantsCanUsePrivateFileTransfer;
	}

	/**
	 * @return the participantsCanUsePublicChat
	 */
	public Boolean getParticipantsCanUsePublicChat() {
		return participantsCanUsePublicChat;
	}

	/**
	 * @param participantsCanUsePublicChat the participantsCanUsePublicChat to set
	 */
	public void setParticipantsCanUsePublicChat(Boolean participantsCanUsePublicChat) {
		this.participantsCanUsePublicChat = participantsCanUsePublicChat;
	}

	/**
	 * @return the participantsCanUsePublicFileTransfer
	 */
	public Boolean getParticipantsCanUsePublicFileTransfer() {
		return participantsCanUsePublicFileTransfer;
	}

	/**
	 * @param participantsCanUsePublicFileTransfer the participantsCanUsePublicFileTransfer to set
	 */
	public void setParticipantsCanUsePublicFileTransfer(
			Boolean participantsCanUsePublicFileTransfer) {
		this.participantsCanUsePublicFileTransfer = participantsCanUsePublicFileTransfer;
	}

	/**
	 * @return the participantsCanViewContentList
	 */
	public Boolean getParticipantsCanViewContentList() {
		return participantsCanViewContentList;
	}

	/**
	 * @param participantsCanViewContentList the participantsCanViewContentList to set
	 */
	public void setParticipantsCanViewContentList(
			Boolean participantsCanViewContentList) {
		this.participantsCanViewContentList = participantsCanViewContentList;
	}

	/**
	 * @return the participantsCanViewContentNotBeingShared
	 */
	public Boolean getParticipantsCanViewContentNotBeingShared() {
		return participantsCanViewContentNotBeingShared;
	}

	/**
	 * @param participantsCanViewContentNotBeingShared the participantsCanViewContentNotBeingShared to set
	 */
	public void setParticipantsCanViewContentNotBeingShared(
			Boolean participantsCanViewContentNotBeingShared) {
		this.participantsCanViewContentNotBeingShared = participantsCanViewContentNotBeingShared;
	}

	/**
	 * @return the participantsCanViewParticipantList
	 */
	public Boolean getParticipantsCanViewParticipantList() {
		return participantsCanViewParticipantList;
	}

	/**
	 * @param participantsCanViewParticipantList the participantsCanViewParticipantList to set
	 */
	public void setParticipantsCanViewParticipantList(
			Boolean participantsCanViewParticipantList) {
		this.participantsCanViewParticipantList = participantsCanViewParticipantList;
	}

	/**
	 * @return the participantsCanViewThumbnails
	 */
	public Boolean getParticipantsCanViewThumbnails() {
		return participantsCanViewThumbnails;
	}

	/**
	 * @param participantsCanViewThumbnails the participantsCanViewThumbnails to set
	 */
	public void setParticipantsCanViewThumbnails(
			Boolean participantsCanViewThumbnails) {
		this.participantsCanViewThumbnails = participantsCanViewThumbnails;
	} 
	
	
}
