/*
 * Declares the callbacks through which session events reach their listener: session lifecycle,
 * login outcomes, participants and roles, audio and recording state, chat, slides and annotations,
 * application sharing and cursor, upload progress, and requests to show or close views. Only
 * applicationIsInBackground returns a value, which lets the caller ask about state instead of
 * announcing an event.
 */
package com.lanrotor.anywhere.controller;

import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWChatRights;
import com.lanrotor.anywhere.model.ANWCursorMovement;

public interface ANWOrdersListener {

	void sessionClosed();

	/**
	 * Gets both the new and the previous recording state, so the implementer can react to the
	 * transition itself.
	 */
	void recordingStateUpdated(int recordingState, int previousState);

	void removeUser(String studentId);

	void userMerged(String mergeID, String mergedUserId);

	void initOK();

	void userConnected(String id);

	void connexionFailed();

	void audioOnHold(boolean onHold);

	void exit();

	void audioLocked(boolean isLocked);

	void audioMuted(boolean isMuted);

	void conferenceControlsUpdated();

	void clearChatMessages();

	/**
	 * Gets the full message context at once, including the private, censored and from-client
	 * flags.
	 */
	void chatMessageUpdated(String userRole, String author, String message,
							String dateTime, boolean isPrivate, boolean censored,
							boolean fromClient);

	void currentSlideUpdated();

	void slideThumbnailUpdated();

	void slideThumbnailAdded();

	void annotationAdded(ANWAnnotation annotation, boolean reDraw);

	void annotationDeleted(String annoID, String page);

	void pairingCodeUpdated(String code);

	void meetingRightsUpdated(ANWChatRights chatRights, int raiseHandRight,
			boolean isAllowedGuestAnnotation);

	void appShareStarted();

	void appShareStopped();

	void appShareUpdated(ANWAppShareData appShareData);

	void drawCursor(ANWCursorMovement anchoreMovement);

	/**
	 * totalBytes is a boxed Long while sentBytes is a primitive, so the total may arrive as null.
	 */
	void uploadProgress(long sentBytes, Long totalBytes);

	void userRoleSetted(String role);

	void userIsNowModerator(boolean isModerator);

	void loginResultWaitModerator(String message);
	
	void loginResultLoginError(String login);
	
	void loginResultBadCredentials();
	
	void loginResultConferenceNotOpened();
	
	void loginResultConnectedToConference();
	
	void loginResultConnectionProblem();

	void compatibilityCheckedError(String explication);
	
	boolean applicationIsInBackground();

	void iUOrderReceived(String message);

	void showJoinCall();

	void closeActionsViews();

	void closeParticipantView();

	void closeParticipantView(String userId);

	void showRecording();

}
