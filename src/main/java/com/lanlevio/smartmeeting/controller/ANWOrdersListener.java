/*
 * Declares the callbacks an implementer provides to be told of session events: init and exit,
 * login outcomes, participant changes, chat, annotations, cursor moves, app sharing, audio,
 * recording and rights. Every method but one returns nothing.
 */
package com.lanlevio.smartmeeting.controller;

import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWChatRights;
import com.lanlevio.smartmeeting.model.ANWCursorMovement;

public interface ANWOrdersListener {

	void initOK();

	void exit();

	void loginResultLoginError(String error);

	void loginResultConferenceNotOpened();

	void loginResultBadCredentials();

	void loginResultConnectedToConference();

	void loginResultConnectionProblem();

	void connexionFailed();

	void removeUser(String userId);

	/**
	 * Both states are passed as int codes, not booleans.
	 */
	void recordingStateUpdated(int isRecording, int recorderType);

	void closeParticipantView();

	void closeActionsViews();

	void slideThumbnailAdded();

	/**
	 * totalSize is a boxed Long, unlike bytesWritten.
	 */
	void uploadProgress(long bytesWritten, Long totalSize);

	/**
	 * shouldTriggerEvent is passed through with the annotation.
	 */
	void annotationAdded(ANWAnnotation annotation, boolean shouldTriggerEvent);

	void annotationDeleted(String idUser, String annotationId);

	void drawCursor(ANWCursorMovement cursor);

	void chatMessageUpdated(String msgContent, String msgDate, String senderName, String senderEmail, boolean privacy, boolean scrollDown, boolean isPrivate);

	void clearChatMessages();

	void userMerged(String idUser, String idCaller);

	void userConnected(String idUser);

	void userIsNowModerator(boolean isModerator);

	void audioLocked(boolean isLocked);

	void iUOrderReceived(String data);

	void showJoinCall();

	void pairingCodeUpdated(String code);

	void slideThumbnailUpdated();

	void currentSlideUpdated();

	void appShareStarted();

	void appShareStopped();

	void appShareUpdated(ANWAppShareData appShareData);

	void sessionClosed();

	void audioMuted(boolean isMuted);

	void audioOnHold(boolean isHold);

	void compatibilityCheckedError(String error);

	void conferenceControlsUpdated();

	void userRoleSetted(String role);

	/**
	 * Overload of the no-argument closeParticipantView, naming the user.
	 */
	void closeParticipantView(String userId);

	void loginResultWaitModerator(String waitMsg);

	void meetingRightsUpdated(ANWChatRights chatRights, int audioRights, boolean videoRights);

	/**
	 * The only method here that returns a value; callers query the implementer instead of being
	 * notified.
	 */
	boolean applicationIsInBackground();

	void showRecording();
}
