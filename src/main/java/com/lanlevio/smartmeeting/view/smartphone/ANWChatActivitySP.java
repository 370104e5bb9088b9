/*
 * Shows a single chat conversation on a phone. onCreate reads the chat selection from intent
 * extras and gets the matching ANWChat from the conference. It loads that chat's messages into an
 * ANWChatAdapter and registers an orders listener with the controller. Server callbacks reach the
 * listener, which filters them by this chat's user ID and forwards them as Message codes to the
 * GUI handler, so view changes run in handleMessage on the thread that created it. Sending checks
 * chat rights, passes the text to the controller and refreshes the list. The listener is removed
 * in onDestroy, and the result of the exit popup drives disconnection.
 */
package com.lanlevio.smartmeeting.view.smartphone;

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

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWConstant;
import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.controller.ANWOrdersListener;
import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWChat;
import com.lanlevio.smartmeeting.model.ANWChatRights;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWCursorMovement;
import com.lanlevio.smartmeeting.model.ANWUser;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;
import com.lanlevio.smartmeeting.view.ANWChatAdapter;
import com.lanlevio.smartmeeting.view.ANWCompatibilityActivity;
import com.lanlevio.smartmeeting.view.ANWPopupActivity;

public class ANWChatActivitySP extends Activity {

	/**
	 * Intent extra keys read in onCreate and filled by openChat in ANWMainActivitySP;
	 * EXTRA_USER_CHAT holds the chat's user ID, where an empty string selects the public chat.
	 */
	public static final String EXTRA_USER_CHAT = "EUC";
	public static final String EXTRA_CHAT_TO_MODERATORS = "ECTM";
	public static final String EXTRA_CHAT_TO_PRESENTERS = "ECTP";
	public static final String EXTRA_RECIPIENT_ID = "ERID";
	public static final String EXTRA_RECIPIENT2_ID = "ER2ID";

	/**
	 * Chat model fetched in onCreate; its user ID is the key that the listener callbacks, the
	 * title logic and closeParticipantView compare against.
	 */
	private ANWChat chat;
	private ANWChatAdapter adapter;
	/**
	 * Created in onCreate after the first view updates; sessionClosed and userRoleSetted check it
	 * for null before posting to it.
	 */
	private ANWChatActivityHandlerGUI handler;
	/**
	 * Registered with the controller in onCreate and removed in onDestroy, so the same instance
	 * must be passed to both calls.
	 */
	private ANWChatActivityOrdersListener listener;

	private static final String TAG = "ANWChatActivitySP";

	// **********************************************************************
	// CLASSES
	// **********************************************************************

	/**
	 * GUI updates treatments (called by Orders Listener)
	 */
	private class ANWChatActivityHandlerGUI extends Handler {
		public ANWChatActivityHandlerGUI() {
			super();
		}

		@Override
		public void handleMessage(Message message) {
			// Each listener callback posts one of these ids; a new message and a cleared chat both
			// just reload the adapter from the chat model.
			switch (message.what) {
			case R.id.chatMessageUpdated:
			case R.id.clearChatMessages:
				updateModelMessage();
				break;
			case R.id.closeActionsViews:
				closeActionsViews();
				break;
			case R.id.userRoleUpdated:
				updateUserInfo();
				break;
			case R.id.closeSession:
				closeSession();
				break;
			// An IU order for this chat's user refreshes both the title and input state and the
			// dial buttons, in that order.
			case R.id.iuOrderReceived:
				updateUserInfo();
				updateDialTopBarButton();
				break;
			case R.id.closeParticipantView:
				// obj holds a user ID only when the one-argument listener overload posted the
				// message; the no-argument overload sends an empty message.
				if (message.obj != null) {
					closeParticipantView((String) message.obj);
				} else {
					closeParticipantView();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Orders listener : a listener that will catch orders from server.
	 */
	private class ANWChatActivityOrdersListener implements ANWOrdersListener {

		@Override
		public void exit() {
			finish();
		}

		@Override
		public void iUOrderReceived(String IUOrderReceived) {
			// Only orders that name this chat's user ID reach the GUI; an order for any other user
			// is dropped.
			if (IUOrderReceived.equals(chat.getUserID())) {
				handler.sendEmptyMessage(R.id.iuOrderReceived);
			}
		}

		@Override
		public void meetingRightsUpdated(ANWChatRights meetingRights, int role, boolean isServicesRestricted) {
		}

		@Override
		public void clearChatMessages() {
			handler.sendEmptyMessage(R.id.clearChatMessages);
		}

		@Override
		public void closeActionsViews() {
			handler.sendEmptyMessage(R.id.closeActionsViews);
		}

		@Override
		public void closeParticipantView() {
			handler.sendEmptyMessage(R.id.closeParticipantView);
		}

		@Override
		public void closeParticipantView(String userID) {
			// Message.obtain returns a Message already targeted at the handler, so sendMessage
			// delivers userID as obj to the closeParticipantView case.
			Message message = Message.obtain(handler, R.id.closeParticipantView);
			message.obj = userID;
			handler.sendMessage(message);
		}

		@Override
		public boolean applicationIsInBackground() {
			return false;
		}

		@Override
		public void chatMessageUpdated(String userID, String msg, String senderUserID, String recipientUserID,
				boolean isPriv, boolean isToModerators, boolean isToPresenters) {
			// A refresh is posted for a public message when ANWUtil.isEmpty reports this chat's ID
			// empty, a private message whose userID equals this chat's ID, any private message
			// while this chat's ID is "", or a moderator or presenter message when this chat is
			// that group chat. For example, a private message for "u7" refreshes the chat opened
			// with u7 and also the public chat.
			if ((!isPriv && ANWUtil.isEmpty(chat.getUserID())) || (isPriv && userID.equals(chat.getUserID()))
					|| (isPriv && "".equals(chat.getUserID())) || (isToModerators && chat.isToModerators())
					|| (isToPresenters && chat.isToPresenters())) {
				handler.sendEmptyMessage(R.id.chatMessageUpdated);
			}
		}

		@Override
		public void loginResultConnectedToConference() {
		}

		@Override
		public void loginResultBadCredentials() {
		}

		@Override
		public void connexionFailed() {
		}

		@Override
		public void loginResultConferenceNotOpened() {
		}

		@Override
		public void audioMuted(boolean isMuted) {
		}

		@Override
		public void audioLocked(boolean isLocked) {
		}

		@Override
		public void audioOnHold(boolean isOnHold) {
		}

		@Override
		public void recordingStateUpdated(int recordingAction, int recordingState) {
		}

		@Override
		public void removeUser(String userID) {
		}

		@Override
		public void pairingCodeUpdated(String pairingCode) {
		}

		@Override
		public void userMerged(String mobileUserID, String userID) {
		}

		@Override
		public void sessionClosed() {
			// finish() is reached through the handler's closeSession case, not called from this
			// callback.
			if (handler != null) {
				handler.sendEmptyMessage(R.id.closeSession);
			}
		}

		@Override
		public void currentSlideUpdated() {
		}

		@Override
		public void slideThumbnailAdded() {
		}

		@Override
		public void slideThumbnailUpdated() {
		}

		@Override
		public void annotationAdded(ANWAnnotation annotation, boolean reset) {
		}

		@Override
		public void annotationDeleted(String annotationID, String undeletedAnnotationID) {
		}

		@Override
		public void loginResultLoginError(String code) {
		}

		@Override
		public void loginResultConnectionProblem() {
		}

		@Override
		public void userConnected(String userID) {
		}

		@Override
		public void userRoleSetted(String userRole) {
			if (handler != null) {
				// The role string is attached as obj, but the userRoleUpdated case ignores it and
				// re-reads rights from the conference.
				Message msg = Message.obtain(handler, R.id.userRoleUpdated);
				msg.obj = userRole;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void compatibilityCheckedError(String message) {
		}

		@Override
		public void appShareUpdated(final ANWAppShareData data) {
		}

		@Override
		public void appShareStarted() {
		}

		@Override
		public void appShareStopped() {
		}

		@Override
		public void drawCursor(final ANWCursorMovement cursorMovement) {
		}

		@Override
		public void initOK() {
		}

		@Override
		public void loginResultWaitModerator(String randomNumber) {
		}

		@Override
		public void userIsNowModerator(boolean isModerator) {
		}

		@Override
		public void conferenceControlsUpdated() {
		}

		@Override
		public void showJoinCall() {
		}

		@Override
		public void showRecording() {
		}

		@Override
		public void uploadProgress(long uploadedSize, Long fileSize) {
		}

	}

	// **********************************************************************
	// METHODS
	// **********************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_sp);
		ANWConference conf = ANWConference.getInstance();
		ANWController controller = ANWController.getInstance();
		// Hides the chat close button
		ImageView chatCloseButton = (ImageView) findViewById(R.id.head_close_btn);
		chatCloseButton.setVisibility(View.GONE);

		// openChat puts all five keys, with recipient IDs possibly null; the two booleans fall
		// back to false if absent.
		String userID = getIntent().getExtras().getString(EXTRA_USER_CHAT);
		boolean isToModerators = getIntent().getExtras().getBoolean(EXTRA_CHAT_TO_MODERATORS, false);
		boolean isToPresenters = getIntent().getExtras().getBoolean(EXTRA_CHAT_TO_PRESENTERS, false);
		String recipientID = getIntent().getExtras().getString(EXTRA_RECIPIENT_ID);
		String recipient2ID = getIntent().getExtras().getString(EXTRA_RECIPIENT2_ID);

		adapter = new ANWChatAdapter(this);
		// chat has to be assigned before the three update calls below, since each of them reads
		// it.
		chat = conf.getChat(userID, recipientID, recipient2ID, true, isToModerators, isToPresenters);

		// These run before the listener is registered, so the first screen comes from the model
		// before any server event can arrive.
		updateUserInfo();
		updateModelMessage();
		updateDialTopBarButton();

		((ListView) findViewById(R.id.chat_message_list)).setAdapter(adapter);

		// Only tablets keep the upload button; the null check covers layouts that don't contain
		// it.
		if (!ANWCompatibilityActivity.isTablet) {
			// Hide the upload button in non tablet mode if it is in the layout.
			if (findViewById(R.id.top_bar_upload) != null) {
				findViewById(R.id.top_bar_upload).setVisibility(View.GONE);
			}
		}

		// Init controller
		handler = new ANWChatActivityHandlerGUI();
		listener = new ANWChatActivityOrdersListener();
		controller.addOrdersListener(listener);

		// Enable the screen to be always active
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// When the chat already has messages, the keyboard stays hidden on entry so the history is
		// visible; an empty chat leaves the default input mode.
		if (chat != null && chat.getMessages().size() > 0) {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the listener stops controller callbacks from posting to the handler of a
		// destroyed activity.
		super.onDestroy();
		// Controller not needed anymore
		ANWController.getInstance().removeOrdersListener(listener);
	}

	/**
	 * Handles the values returned by startActivityForResult().
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The exit popup returns RESULT_OK with its choice in the Intent action: "1" disconnects
		// everyone, anything else only this user; the login screen starts afterwards.
		if (requestCode == R.id.dialog_confirm_exit && resultCode == Activity.RESULT_OK) {
			disconnectUser((data.getAction()).equals("1"));
			ANWCompatibilityActivity.startLoginIntent(this);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Hides/shows the dialin/dialout button according to user rights.
	 */
	protected void updateDialTopBarButton() {
		// Runs from onCreate and from the handler; an exception such as a layout lacking either
		// button is logged, not propagated.
		try {
			ImageView dialTopBarNewParticipantButton = (ImageView) findViewById(R.id.top_bar_new_participant);
			ImageView dialTopBarDialButton = (ImageView) findViewById(R.id.top_bar_dial);
			// The invite button is visible only to moderators.
			dialTopBarNewParticipantButton.setVisibility((ANWConference.getInstance().userIsModerator()) ? View.VISIBLE
					: View.GONE);

			// Only audio conferences change the dial button: it shows while this device is not
			// paired and hides once paired; otherwise it keeps its layout visibility.
			if (ANWConference.getInstance().isAudioConference()) {
				dialTopBarDialButton.setVisibility(!ANWConference.getInstance().amIPaired() ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}

	}

	/**
	 * The top bar has been clicked.
	 * 
	 * @param view
	 *            View that has been clicked.
	 */
	public final void onClickTopBar(final View view) {
		Intent dialog;
		switch (view.getId()) {
		case R.id.top_bar_exit:
			askForExit();
			break;
		// Both popups are ANWPopupActivity, told which dialog to show by the resource id in the
		// "EDI" extra; only the exit dialog waits for a result.
		case R.id.top_bar_new_participant: // invite an attendee
			dialog = new Intent(getApplicationContext(), ANWPopupActivity.class);
			dialog.putExtra("EDI", R.id.dialog_invite_an_attendee);
			startActivity(dialog);
			break;
		case R.id.top_bar_dial:
			dialog = new Intent(getApplicationContext(), ANWPopupActivity.class);
			dialog.putExtra("EDI", R.id.dialog_reach_audio_conf);
			startActivity(dialog);
			break;

		default:
			break;
		}

	}

	/**
	 * The chat panel has been clicked.
	 * 
	 * @param view
	 *            View that has been clicked.
	 */
	public final void onClickChatPanel(final View view) {
		// Any click on the panel sends whatever text is in the edit field.
		sendMessage();
	}

	/**
	 * If the message is not empty, sends the message toward the server and
	 * update the message model.
	 */
	private void sendMessage() {
		try {
			ANWConference conf = ANWConference.getInstance();
			ANWController controller = ANWController.getInstance();
			String chatMessage;
			EditText messageEditText = (EditText) this.findViewById(R.id.chat_panel_edit_message);
			chatMessage = messageEditText.getText().toString();
			// If the message is not empty, sends the message
			// and refresh the list
			if (messageEditText.getText().length() > 0) {
				// A chat that is not private goes through chatAllowed(true, ...); private,
				// moderator and presenter chats use the private branch.
				if (!chat.isPrivateChat()) {
					// public
					if (conf.chatAllowed(true, chat.getUserID())) {
						controller.sendChatPublic(chatMessage);
					} else {
						controller.showMessage(this, R.string.chat_panel_publicchatnotallowed);
					}
				} else {
					// private
					ANWUser user = conf.getUser(chat.getUserID(), false);
					// Sending is allowed when the group flag and its matching group right are both
					// set, or when the per-user check accepts the looked-up user.
					if ((chat.isToModerators() && conf.privateChatAllowedWithModerators())
							|| (chat.isToPresenters() && conf.privateChatAllowedWithPresenters())
							|| conf.privateChatAllowedWithThisUser(user)) {
						controller.sendChatPrivate(chat.getUserID(), chatMessage, chat.isToModerators(),
								chat.isToPresenters());
					} else {
						controller.showMessage(this, R.string.chat_panel_privatechatnotallowed);
					}
				}

				// clear the message edittext and refresh the list
				messageEditText.setText(R.string.empty_string);
				updateModelMessage();

				ListView messageslist = (ListView) findViewById(R.id.chat_message_list);
				// Scrolling to getCount(), one past the last index, brings the newest message into
				// view; an empty list is skipped.
				if (messageslist != null && messageslist.getCount() > 0) {
					messageslist.invalidateViews();
					messageslist.smoothScrollToPosition(messageslist.getCount());
				}
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	public void closeActionsViews() {
	}

	public void closeParticipantView() {
	}

	public void closeParticipantView(final String userID) {
		// Finishes only when the participant view being closed belongs to this chat's user.
		if (chat != null && chat.getUserID().equals(userID)) {
			finish();
		}
	}

	/**
	 * Update the chat elements information if necessary: e.g. if the user's
	 * state changes, update the chat's title.
	 */
	private void updateUserInfo() {
		// Title and input state come from the chat kind, checked in this order: public (empty ID),
		// to moderators, to presenters, then a single user. Non-participants may always write. In
		// group chats a participant needs the meeting right plus being in the group, being the
		// chat's user, or the chat ID being "-1" for moderators or "-2" for presenters.
		try {
			ANWConference conf = ANWConference.getInstance();
			ANWUser me = conf.getUser(conf.getMyWebUserID(), false);
			boolean chatAllowed = false;
			String title = "";
			TextView headBar = (TextView) this.findViewById(R.id.head_bar_textview);
			EditText messageEditText = (EditText) this.findViewById(R.id.chat_panel_edit_message);
			ListView messageList = (ListView) this.findViewById(R.id.chat_message_list);
			Button sendButton = (Button) this.findViewById(R.id.chat_panel_send_button);
			boolean isPublic = "".equals(chat.getUserID());

			if (chat.getUserID().equals("")) {
				title = getString(R.string.chat_list_public_chat);
				chatAllowed = !conf.userIsParticipant() || conf.chatAllowed(isPublic, chat.getUserID());
			} else if (chat.isToModerators()) {
				title = getString(R.string.chat_list_title_to_moderators);
				chatAllowed = !conf.userIsParticipant()
						|| (conf.getMeetingChatRights().isChatToModeratorsAllowed()
								&& (me.isModerator() || chat.getUserID().equals(me.getUserID())
										|| "-1".equals(chat.getUserID())));
			} else if (chat.isToPresenters()) {
				title = getString(R.string.chat_list_title_to_presenters);
				chatAllowed = !conf.userIsParticipant()
						|| (conf.getMeetingChatRights().isChatToPresentersAllowed()
								&& (me.isPresenter() || chat.getUserID().equals(me.getUserID())
										|| "-2".equals(chat.getUserID())));
			} else {
				title = conf.getUserName(chat.getUserID());
				chatAllowed = !conf.userIsParticipant() || conf.chatAllowed(isPublic, chat.getUserID());
			}

			headBar.setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			headBar.setText(title);

			// When writing isn't allowed, the hint states why and the field and send button are
			// disabled; the button is only touched when the field exists.
			if (!chatAllowed) {
				if (messageEditText != null) {
					messageEditText.setHint((isPublic) ? R.string.chat_panel_publicchatnotallowed
							: R.string.chat_panel_privatechatnotallowed);
					messageEditText.setEnabled(false);

					if (sendButton != null) {
						sendButton.setEnabled(false);
					}
				}
			} else {
				if (messageEditText != null) {
					messageEditText.setHint(R.string.chat_panel_hint);
				}
				messageEditText.setEnabled(true);
				if (sendButton != null) {
					sendButton.setEnabled(true);
				}
				// Each call installs a new listener, replacing the previous one. The keyboard's
				// Send action sends non-empty text and returns true even for empty text, so the
				// key is consumed either way.
				messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							if (messageEditText.getText().length() > 0) {
								sendMessage();
							}
							return true;
						}
						return false;
					}
				});
			}
			// adapter is normally set in onCreate before this runs, so this branch only covers a
			// missing adapter.
			if (adapter == null) {
				adapter = new ANWChatAdapter(this);
				messageList.setAdapter(adapter);
			}

			// Reloads the messages so that a rights or role change also refreshes the list.
			updateModelMessage();
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * Tells the adapter to update the model.
	 */
	private void updateModelMessage() {
		try {
			adapter.updateMessageModel(chat.getMessages());
			final ListView messageList = (ListView) this.findViewById(R.id.chat_message_list);
			if ((messageList != null) && (messageList.getVisibility() == View.VISIBLE)
					&& (messageList.getCount() > 0)) {
				// The scroll is posted to the list so it runs after the list takes in the new
				// data; a hidden or empty list is left alone.
				messageList.post(new Runnable() {
					@Override
					public void run() {
						messageList.smoothScrollToPosition(messageList.getCount());
					}
				});
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * Displays the close popup.
	 */
	private void askForExit() {
		try {
			Intent dialog = new Intent(this, ANWPopupActivity.class);
			dialog.putExtra("EDI", R.id.dialog_confirm_exit);
			// R.id.dialog_confirm_exit serves as both the dialog selector and the request code
			// that onActivityResult matches.
			startActivityForResult(dialog, R.id.dialog_confirm_exit);
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * Disconnects the user. The disconnectAll boolean indicates whether the
	 * disconnection is made for every user.
	 * 
	 * @param disconnectAll
	 *            indicates whether the disconnection is made for every user.
	 */
	private void disconnectUser(final boolean disconnectAll) {
		try {
			// "*" asks the controller to disconnect every user; otherwise only this user's web ID
			// is disconnected, then the activity finishes.
			if (disconnectAll) { // Forced disconnection
				ANWController.getInstance().userControlsDisconnect("*");
			} else { // Normal disconnection
				ANWController.getInstance().userControlsDisconnect(ANWConference.getInstance().getMyWebUserID());
			}
			finish();
		} catch (Exception e) {
			ANWDebug.log(TAG, e.toString());
		}
	}

	private void closeSession() {
		// Reached only through the handler after the listener receives sessionClosed.
		ANWDebug.log(TAG, "SESSION CLOSED ON CLOSE POPUP");
		finish();
	}
}
