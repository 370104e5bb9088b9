/*
 * Stores fourteen permission flags, each named for something participants may or may not do in a
 * session, such as annotating, printing or saving content, chatting, transferring files, dialing
 * to themselves and viewing content, thumbnails or the participant list. Every flag has exactly
 * one getter and one setter that read or replace it with no checks, defaults or side effects, so a
 * caller can fill in the rights one by one in any order.
 */
package com.lanlevio.smartmeeting.model;

/**
 * Stores the rights granted to participants in a session
 */
public class ANWMeetingRights {
	/**
	 * Fields are Boolean wrappers rather than boolean, so each one is null on a new instance until
	 * its setter runs.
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
	 * Returns the stored object unchanged, so an unset flag comes back null, not false; writing if
	 * (rights.getParticipantsCanAnnotateContent()) on a fresh instance throws NullPointerException
	 * on unboxing.
	 */
	public Boolean getParticipantsCanAnnotateContent() {
		return participantsCanAnnotateContent;
	}

	public void setParticipantsCanAnnotateContent(
			Boolean participantsCanAnnotateContent) {
		// Stores the argument as given; passing null puts the flag back into the unset state of a
		// new instance.
		this.participantsCanAnnotateContent = participantsCanAnnotateContent;
	}

	public Boolean getParticipantsCanChatToModerators() {
		return participantsCanChatToModerators;
	}

	public void setParticipantsCanChatToModerators(
			Boolean participantsCanChatToModerators) {
		this.participantsCanChatToModerators = participantsCanChatToModerators;
	}

	public Boolean getParticipantsCanChatToPresenters() {
		return participantsCanChatToPresenters;
	}

	public void setParticipantsCanChatToPresenters(
			Boolean participantsCanChatToPresenters) {
		this.participantsCanChatToPresenters = participantsCanChatToPresenters;
	}

	public Boolean getParticipantsCanDialToThemselves() {
		return participantsCanDialToThemselves;
	}

	public void setParticipantsCanDialToThemselves(
			Boolean participantsCanDialToThemselves) {
		this.participantsCanDialToThemselves = participantsCanDialToThemselves;
	}

	public Boolean getParticipantsCanPrintContent() {
		return participantsCanPrintContent;
	}

	public void setParticipantsCanPrintContent(
			Boolean participantsCanPrintContent) {
		// Print and save rights are separate fields, so granting printing leaves saving as it was.
		this.participantsCanPrintContent = participantsCanPrintContent;
	}

	public Boolean getParticipantsCanSaveContent() {
		return participantsCanSaveContent;
	}

	public void setParticipantsCanSaveContent(Boolean participantsCanSaveContent) {
		this.participantsCanSaveContent = participantsCanSaveContent;
	}

	public Boolean getParticipantsCanUsePrivateChat() {
		return participantsCanUsePrivateChat;
	}

	public void setParticipantsCanUsePrivateChat(
			Boolean participantsCanUsePrivateChat) {
		// Private and public chat, and private and public file transfer, are stored independently;
		// setting a private flag never changes its public counterpart.
		this.participantsCanUsePrivateChat = participantsCanUsePrivateChat;
	}

	public Boolean getParticipantsCanUsePrivateFileTransfer() {
		return participantsCanUsePrivateFileTransfer;
	}

	public void setParticipantsCanUsePrivateFileTransfer(
			Boolean participantsCanUsePrivateFileTransfer) {
		this.participantsCanUsePrivateFileTransfer = participantsCanUsePrivateFileTransfer;
	}

	public Boolean getParticipantsCanUsePublicChat() {
		return participantsCanUsePublicChat;
	}

	public void setParticipantsCanUsePublicChat(
			Boolean participantsCanUsePublicChat) {
		this.participantsCanUsePublicChat = participantsCanUsePublicChat;
	}

	public Boolean getParticipantsCanUsePublicFileTransfer() {
		return participantsCanUsePublicFileTransfer;
	}

	public void setParticipantsCanUsePublicFileTransfer(
			Boolean participantsCanUsePublicFileTransfer) {
		this.participantsCanUsePublicFileTransfer = participantsCanUsePublicFileTransfer;
	}

	public Boolean getParticipantsCanViewContentList() {
		return participantsCanViewContentList;
	}

	public void setParticipantsCanViewContentList(
			Boolean participantsCanViewContentList) {
		// Viewing the content list and viewing content not being shared are separate flags, read
		// and written independently.
		this.participantsCanViewContentList = participantsCanViewContentList;
	}

	public Boolean getParticipantsCanViewContentNotBeingShared() {
		return participantsCanViewContentNotBeingShared;
	}

	public void setParticipantsCanViewContentNotBeingShared(
			Boolean participantsCanViewContentNotBeingShared) {
		this.participantsCanViewContentNotBeingShared = participantsCanViewContentNotBeingShared;
	}

	public Boolean getParticipantsCanViewParticipantList() {
		return participantsCanViewParticipantList;
	}

	public void setParticipantsCanViewParticipantList(
			Boolean participantsCanViewParticipantList) {
		this.participantsCanViewParticipantList = participantsCanViewParticipantList;
	}

	public Boolean getParticipantsCanViewThumbnails() {
		return participantsCanViewThumbnails;
	}

	public void setParticipantsCanViewThumbnails(
			Boolean participantsCanViewThumbnails) {
		// Like every other flag here it has no default value, so it reads null until this setter
		// is called.
		this.participantsCanViewThumbnails = participantsCanViewThumbnails;
	}
}
