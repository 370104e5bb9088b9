/*
 * Shows a single chat conversation, chosen by intent extras: public, private with one user, or to
 * the moderator or presenter group. The user can type and send messages, and the screen refreshes
 * when the controller reports events. onCreate resolves the ANWChat from the conference, fills the
 * adapter and registers an orders listener, which onDestroy removes. Listener callbacks never
 * touch views directly: they post message codes to the GUI Handler, whose handleMessage reruns
 * updateUserInfo, updateModelMessage or updateDialTopBarButton, or closes the screen.
 * updateUserInfo decides the title and whether input is enabled, and updateModelMessage pushes the
 * chat's messages into the adapter and scrolls to the end.
 */
package com.lanrotor.anywhere.view.smartphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWConstant;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.controller.ANWOrdersListener;
import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWChat;
import com.lanrotor.anywhere.model.ANWChatRights;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWCursorMovement;
import com.lanrotor.anywhere.model.ANWUser;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;
import com.lanrotor.anywhere.view.ANWChatAdapter;
import com.lanrotor.anywhere.view.ANWCompatibilityActivity;
import com.lanrotor.anywhere.view.ANWPopupActivity;

public class ANWChatActivitySP extends Activity {

	private static final String TAG = "ANWChatActivitySP";

	/**
	 * Intent extra keys. They are written by ANWMainActivitySP.openChat and read back in onCreate.
	 */
	public static final String EXTRA_RECIPIENT_ID = "ERID";
	public static final String EXTRA_RECIPIENT2_ID = "ER2ID";
	public static final String EXTRA_CHAT_TO_MODERATORS = "ECTM";
	public static final String EXTRA_CHAT_TO_PRESENTERS = "ECTP";

	public static final String EXTRA_USER_CHAT = "EUC";

	/**
	 * Conversation shown by this screen. Resolved once in onCreate, and every later method reads
	 * its user ID and group flags.
	 */
	private ANWChat chat;

	private ANWChatAdapter adapter;

	/**
	 * Created in onCreate on the main thread, so the messages it handles run where views may be
	 * changed.
	 */
	private ANWChatActivityHandlerGUI handler;

	private ANWChatActivityOrdersListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_sp);

		final ANWConference conference = ANWConference.getInstance();
		ANWController controller = ANWController.getInstance();

		ImageView topBarExit = (ImageView) findViewById(R.id.head_close_btn);
		topBarExit.setVisibility(View.GONE);

		String chatUserID = getIntent().getExtras().getString(EXTRA_USER_CHAT);
		boolean chatToModerators = getIntent().getExtras().getBoolean(EXTRA_CHAT_TO_MODERATORS, false);
		boolean chatToPresenters = getIntent().getExtras().getBoolean(EXTRA_CHAT_TO_PRESENTERS, false);
		String recipientID = getIntent().getExtras().getString(EXTRA_RECIPIENT_ID);
		String recipient2ID = getIntent().getExtras().getString(EXTRA_RECIPIENT2_ID);

		// The adapter must exist before updateUserInfo and updateModelMessage run, because
		// updateModelMessage calls it without a null check.
		adapter = new ANWChatAdapter(this);

		chat = conference.getChat(chatUserID, recipientID, recipient2ID, true, chatToModerators, chatToPresenters);
		updateUserInfo();
		updateModelMessage();
		updateDialTopBarButton();
		final ListView chatList = (ListView) findViewById(R.id.chat_message_list);
		chatList.setAdapter(adapter);

		if (!ANWCompatibilityActivity.isTablet && findViewById(R.id.top_bar_upload) != null) {
			findViewById(R.id.top_bar_upload).setVisibility(View.GONE);
		}

		// The handler is created before the listener is registered, because callbacks such as
		// chatMessageUpdated use it without checking for null.
		handler = new ANWChatActivityHandlerGUI();
		listener = new ANWChatActivityOrdersListener();
		controller.addOrdersListener(listener);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// When the chat already has history, the soft keyboard stays hidden so the messages are
		// not covered.
		if (chat != null && chat.getMessages().size() > 0) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so the controller stops posting to a destroyed screen.
		ANWController.getInstance().removeOrdersListener(listener);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The request code matches the one askForExit passes. An action of "1" disconnects every
		// user, and any other action disconnects only the local user; either way the login screen
		// opens next.
		if (requestCode == R.id.dialog_confirm_exit && resultCode == RESULT_OK) {
			disconnectUser(data.getAction().equals(String.valueOf(1)) ? true : false);
			ANWCompatibilityActivity.startLoginIntent(this);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void updateDialTopBarButton() {
		try {
			ImageView dialTopBar = (ImageView) findViewById(R.id.top_bar_new_participant);
			ImageView reachAudioTopBar = (ImageView) findViewById(R.id.top_bar_dial);

			// The invite button shows only for moderators. The audio button is touched only in
			// audio conferences, where it is hidden once paired; otherwise it keeps its layout
			// visibility.
			dialTopBar.setVisibility(ANWConference.getInstance().userIsModerator() ? View.VISIBLE : View.GONE);

			if (ANWConference.getInstance().isAudioConference()) {
				reachAudioTopBar.setVisibility(ANWConference.getInstance().amIPaired() ? View.GONE : View.VISIBLE);
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	public final void onClickTopBar(View view) {
		switch (view.getId()) {
		case R.id.top_bar_exit:
			askForExit();
			break;

		case R.id.top_bar_new_participant:
			Intent invite_an_attendee = new Intent(getApplicationContext(), ANWPopupActivity.class);
			invite_an_attendee.putExtra("EDI", R.id.dialog_invite_an_attendee);
			startActivity(invite_an_attendee);
			break;

		case R.id.top_bar_dial:
			Intent reach_audio_conf = new Intent(getApplicationContext(), ANWPopupActivity.class);
			reach_audio_conf.putExtra("EDI", R.id.dialog_reach_audio_conf);
			startActivity(reach_audio_conf);
			break;
		}
	}

	public final void onClickChatPanel(View view) {
		sendMessage();
	}

	private void sendMessage() {
		try {
			final ANWConference conference = ANWConference.getInstance();
			ANWController controller = ANWController.getInstance();
			ANWUser user;
			EditText chatEdit = (EditText) findViewById(R.id.chat_panel_edit_message);
			String message = chatEdit.getText().toString();
			// An empty field does nothing at all.
			if (chatEdit.getText().length() > 0) {

				// A public chat is sent only if public chat is allowed. A private chat is sent if
				// group chat to moderators or presenters is permitted for this chat's flags, or if
				// private chat with the resolved user is permitted.
				if (!chat.isPrivateChat()) {
					if (conference.chatAllowed(true, chat.getUserID())) {
						controller.sendChatPublic(message);
					} else {
						controller.showMessage(this, R.string.chat_panel_publicchatnotallowed);
					}
				} else {
					user = conference.getUser(chat.getUserID(), false);

					if ((chat.isToModerators() && conference.privateChatAllowedWithModerators())
							|| (chat.isToPresenters() && conference.privateChatAllowedWithPresenters())
							|| conference.privateChatAllowedWithThisUser(user)) {
						controller.sendChatPrivate(chat.getUserID(), message, chat.isToModerators(), chat.isToPresenters());
					} else {
						controller.showMessage(this, R.string.chat_panel_privatechatnotallowed);
					}
				}
				// The field is cleared even when sending was refused and only the warning was
				// shown.
				chatEdit.setText(R.string.empty_string);

				updateModelMessage();
				final ListView chatList = (ListView) findViewById(R.id.chat_message_list);
				if (chatList != null && chatList.getCount() > 0) {
					chatList.invalidateViews();
					// Scrolling to the count, one past the last index, brings the newest row into
					// view.
					chatList.smoothScrollToPosition(chatList.getCount());
				}
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	public void closeActionsViews() {
	}

	public void closeParticipantView() {
	}

	/**
	 * Closes only when the participant being closed is the one this chat is with.
	 */
	public void closeParticipantView(String userId) {
		if (chat != null && chat.getUserID().equals(userId)) {
			finish();
		}
	}

	private void updateUserInfo() {
		try {
			final ANWConference conference = ANWConference.getInstance();
			ANWUser myUser = conference.getUser(conference.getMyWebUserID(), false);
			TextView headBar = (TextView) findViewById(R.id.head_bar_textview);
			final EditText editText = (EditText) findViewById(R.id.chat_panel_edit_message);
			final ListView chatList = (ListView) findViewById(R.id.chat_message_list);
			Button sendButton = (Button) findViewById(R.id.chat_panel_send_button);
			// An empty user ID marks the public chat.
			boolean isPublicChat = "".equals(chat.getUserID());
			String title = "";
			boolean allowed = false;

			if (chat.getUserID().equals("")) {
				title = getString(R.string.chat_list_public_chat);
				// Users who are not participants are always allowed. For participants, the result
				// depends on the conference rules for this chat.
				allowed = (!conference.userIsParticipant() || conference.chatAllowed(isPublicChat, chat.getUserID())) ? true : false;
			} else if (chat.isToModerators()) {
				title = getString(R.string.chat_list_title_to_moderators);
				// A participant may use the moderators chat only if the meeting rights allow it
				// and they are a moderator, the chat ID is their own, or the ID is "-1". The
				// presenters branch below follows the same pattern with "-2".
				allowed = (!conference.userIsParticipant() || (conference.getMeetingChatRights().isChatToModeratorsAllowed() && (myUser.isModerator() || chat
						.getUserID().equals(myUser.getUserID()) || "-1".equals(chat.getUserID())))) ? true : false;
			} else if (chat.isToPresenters()) {
				title = getString(R.string.chat_list_title_to_presenters);
				allowed = (!conference.userIsParticipant() || (conference.getMeetingChatRights().isChatToPresentersAllowed() && (myUser.isPresenter() || chat
						.getUserID().equals(myUser.getUserID()) || "-2".equals(chat.getUserID())))) ? true : false;
			} else {
				title = conference.getUserName(chat.getUserID());
				allowed = (!conference.userIsParticipant() || conference.chatAllowed(isPublicChat, chat.getUserID())) ? true : false;
			}

			headBar.setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			headBar.setText(title);

			if (!allowed) {
				if (editText != null) {
					// Group chats are not public, so they get the private-chat warning hint.
					editText.setHint(isPublicChat ? R.string.chat_panel_publicchatnotallowed : R.string.chat_panel_privatechatnotallowed);
					editText.setEnabled(false);
					if (sendButton != null) {
						sendButton.setEnabled(false);
					}
				}
			} else {
				if (editText != null) {
					editText.setHint(R.string.chat_panel_hint);
				}
				editText.setEnabled(true);
				if (sendButton != null) {
					sendButton.setEnabled(true);
				}
				// The IME Send action sends non-empty text and always reports Send as handled,
				// even with an empty field.
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							if (editText.getText().length() > 0) {
								sendMessage();
							}
							handled = true;
						}
						return handled;
					}
				});
			}
			// Builds the adapter only if it is missing, so repeated calls from the handler keep
			// the same one.
			if (adapter == null) {
				adapter = new ANWChatAdapter(this);
				chatList.setAdapter(adapter);
			}
			updateModelMessage();
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	private void updateModelMessage() {
		try {
			adapter.updateMessageModel(chat.getMessages());

			final ListView chatList = (ListView) findViewById(R.id.chat_message_list);
			if (chatList != null && chatList.getVisibility() == View.VISIBLE && chatList.getCount() > 0) {
				// Posted so the scroll runs after the list has taken the new data. It is skipped
				// when the list is hidden or empty.
				chatList.post(new Runnable() {
					public void run() {
						chatList.smoothScrollToPosition(chatList.getCount());
					}
				});
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	private class ANWChatActivityHandlerGUI extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Role changes and IU orders refresh the title and input state. An IU order also
			// refreshes the top-bar buttons.
			case R.id.userRoleUpdated:
				updateUserInfo();
				break;
			case R.id.chatMessageUpdated:
				updateModelMessage();
				break;

			case R.id.closeActionsViews:
				closeActionsViews();
				break;

			case R.id.closeParticipantView:
				if (msg.obj != null) {
					closeParticipantView((String) msg.obj);
				} else {
					closeParticipantView();
				}

				break;

			// A clear reloads the adapter from the chat's current message list.
			case R.id.clearChatMessages:
				updateModelMessage();
				break;

			case R.id.iuOrderReceived:
				updateUserInfo();
				updateDialTopBarButton();
				break;

			case R.id.closeSession:
				closeSession();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Most callbacks do nothing. Only role, chat, clear, close-view, IU-order, exit and
	 * session-closed events reach the handler or finish the screen.
	 */
	private class ANWChatActivityOrdersListener implements ANWOrdersListener {

		public void initOK() {
		}

		public void loginResultConnectedToConference() {
		}

		public void loginResultLoginError(String errorMessage) {
		}

		public void loginResultConferenceNotOpened() {
		}

		public void loginResultWaitModerator(String description) {
		}

		public void loginResultBadCredentials() {
		}

		public void loginResultConnectionProblem() {
		}

		public void connexionFailed() {
		}

		public void userConnected(String userID) {
		}

		public void removeUser(String userID) {
		}

		public void userRoleSetted(String userRole) {
			if (handler != null) {
				Message msg = Message.obtain(handler, R.id.userRoleUpdated);
				msg.obj = userRole;
				handler.sendMessage(msg);
			}
		}

		public void conferenceControlsUpdated() {
		}

		public void audioMuted(boolean mute) {
		}

		public void audioLocked(boolean lock) {
		}

		public void audioOnHold(boolean audioOnHold) {
		}

		public void recordingStateUpdated(int state, int recordType) {
		}

		public void currentSlideUpdated() {
		}

		public void slideThumbnailAdded() {
		}

		public void slideThumbnailUpdated() {
		}

		public void annotationAdded(ANWAnnotation annot, boolean refreshAll) {
		}

		public void annotationDeleted(String contentId, String annotationId) {
		}

		public void drawCursor(ANWCursorMovement cursor) {
		}

		public void uploadProgress(long sent, Long total) {
		}

		public void showJoinCall() {
		}

		public void chatMessageUpdated(String userID, String message, String recipientID, String recipient2ID, boolean isPrivate, boolean isToModerators,
				boolean isToPresenters) {
			// Picks the events that concern this screen: a public message when this chat has an
			// empty ID, a private one from this chat's user, any private message when this chat's
			// ID is empty, or a group message matching this chat's group flag. For example, a
			// private message from "42" refreshes the chat whose user ID is "42".
			if ((!isPrivate && ANWUtil.isEmpty(chat.getUserID())) || (isPrivate && userID.equals(chat.getUserID())) || (isPrivate && "".equals(chat.getUserID())) || (isToModerators && chat.isToModerators())
					|| (isToPresenters && chat.isToPresenters())) {
				handler.sendEmptyMessage(R.id.chatMessageUpdated);
			}
		}

		public void clearChatMessages() {
			handler.sendEmptyMessage(R.id.clearChatMessages);
		}

		public void showRecording() {
		}

		public void closeActionsViews() {
			handler.sendEmptyMessage(R.id.closeActionsViews);
		}

		public void closeParticipantView() {
			handler.sendEmptyMessage(R.id.closeParticipantView);
		}

		public void closeParticipantView(String userID) {
			Message msg = Message.obtain(handler, R.id.closeParticipantView);
			msg.obj = userID;
			handler.sendMessage(msg);
		}

		public void iUOrderReceived(String userID) {
			// Only IU orders for this chat's user trigger a refresh.
			if (userID.equals(chat.getUserID())) {
				handler.sendEmptyMessage(R.id.iuOrderReceived);
			}
		}

		public void exit() {
			// Finishes immediately, without going through the handler.
			finish();
		}

		public void sessionClosed() {
			if (handler != null) {
				handler.sendEmptyMessage(R.id.closeSession);
			}
		}

		public void userMerged(String userID, String audioUserID) {
		}

		public void appShareStarted() {
		}

		public void appShareStopped() {
		}

		public void appShareUpdated(ANWAppShareData data) {
		}

		public void pairingCodeUpdated(String code) {
		}

		public void userIsNowModerator(boolean b) {
		}

		public boolean applicationIsInBackground() {
			return false;
		}

		/**
		 * occurs when chat and participants rights have been updated
		 * 
		 * @param meetingChatRights
		 * @param meetingPartiRights
		 * @param dialoutDisabled
		 */
		public void meetingRightsUpdated(ANWChatRights meetingChatRights, int meetingPartiRights, boolean dialoutDisabled) {
		}

		/**
		 * occurs when an error on compatibility check occurs
		 * 
		 * @param minimumVersion
		 */
		public void compatibilityCheckedError(String minimumVersion) {
		}
	}

	private void askForExit() {
		try {
			Intent dialog = new Intent(this, ANWPopupActivity.class);
			dialog.putExtra("EDI", R.id.dialog_confirm_exit);
			// The popup gets the dialog ID under "EDI", and the same ID is the request code
			// checked in onActivityResult.
			startActivityForResult(dialog, R.id.dialog_confirm_exit);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	private void disconnectUser(boolean all) {
		try {
			if (all) {
				// "*" asks the controller to disconnect every user; otherwise only the local web
				// user is disconnected.
				ANWController.getInstance().userControlsDisconnect("*");
			} else {
				ANWController.getInstance().userControlsDisconnect(ANWConference.getInstance().getMyWebUserID());
			}

			finish();
		} catch (Exception e) {
			ANWDebug.log(TAG, e.toString());
		}
	}

	private void closeSession() {
		ANWDebug.log(TAG, "SESSION CLOSED ON CLOSE POPUP");
		finish();
	}
}
