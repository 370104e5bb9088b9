/*
 * Base screen for a meeting session: it turns controller events into screen updates and user
 * clicks into controller commands. ANWMainActivityOrdersListeners is registered with the
 * ANWController singleton in onCreate. It wraps each event in a Message for handlerGUI, whose
 * handleMessage runs on the thread that created it in onCreate and routes each message id to an
 * update method. Many of those methods are empty hooks for subclasses. Dialogs are
 * ANWPopupActivity instances picked by the "EDI" extra, and their results return through
 * onActivityResult keyed by request code. Role, chat-right, audio and recording state are read
 * from the ANWConference singleton.
 */
package com.lanlevio.smartmeeting.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWBackgroundManager;
import com.lanlevio.smartmeeting.controller.ANWConstant;
import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.controller.ANWOrdersListener;
import com.lanlevio.smartmeeting.controller.ANWPullCommunication;
import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWChat;
import com.lanlevio.smartmeeting.model.ANWChatRights;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWCursorMovement;
import com.lanlevio.smartmeeting.model.ANWUser;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUncaughtExceptionHandler;
import com.lanlevio.smartmeeting.util.ANWUtil;

import java.util.List;

public class ANWMainActivity extends Activity {
	private static final String TAG = "ANW_MainActivity";
	
	private ANWMainHandler handlerGUI;
	/**
	 * Set to true in onCreate and cleared on the first annotationAdded message, so only the first
	 * annotation of this activity instance blinks the web meeting tab.
	 */
	private boolean firstAnnotation;
	/**
	 * Request code for the reach-audio dialog, shared by showJoinCall and the top bar dial button;
	 * updateDialTopBarButton passes it to finishActivity to close that dialog once the user is
	 * paired.
	 */
	private int dialFromAnotherPhone = 654987;		
	/**
	 * Request code for the recording dialog; onActivityResult has no case for it, so its result
	 * only reaches super.onActivityResult.
	 */
	private int recordingPrompt = 654988;				
	/**
	 * Null until initScreenAttendees runs; updateParticipantsModel and refreshParticipantList
	 * dereference it without a check.
	 */
	private ANWParticipantAdapter participantsAdapter;
	/**
	 * Built in initScreenChat; updateChatListModel uses it inside a try block that logs any
	 * failure.
	 */
	private ANWChatListAdapter chatListAdapter;
	/**
	 * Kept in a field so onDestroy can remove the same instance that onCreate registered.
	 */
	private ANWMainActivityOrdersListeners listener;

	/**
	 * Created in onCreate, so every case below runs on the activity's thread and can touch views;
	 * the message id picks the update, and obj, arg1 and arg2 carry the payload set by the
	 * listener.
	 */
	private class ANWMainHandler extends Handler {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				// Both cases first give the participant comparator the current web user id, then
				// redraw the action bar, so sorting and controls follow the latest identity and
				// role.
				case R.id.initOK:
				case R.id.conferenceControlsUpdated:
					ANWParticipantComparator.COMPARATOR.setMyID(ANWConference.getInstance().getMyWebUserID());
					updateConferenceControls();
					break;
				case R.id.userRoleUpdated:
					userRoleUpdated((String) msg.obj);
					break;
				// A new or merged user reloads the participant list and the chat list (false: no
				// sound, no new-message badge) and rechecks whether the dial button is still
				// needed.
				case R.id.iuOrderReceived:
				case R.id.userMerged:
					updateParticipantsModel((String) msg.obj);
					updateChatListModel(false);
					updateDialTopBarButton();
					break;
				case R.id.userConnected:
					blinkAttendeesTab();
					break;
				case R.id.ruOrderReceived:
					blinkAttendeesTab();
					updateParticipantsModel((String) msg.obj);
					updateDialTopBarButton();
					break;
				// Passing true makes updateChatListModel play a sound and mark the chat tab as new
				// when it is not selected.
				case R.id.chatMessageUpdated:
					updateChatListModel(true);
					break;
				case R.id.updateSlideViewRight:
					updateSlideViewRight();
					break;
				case R.id.meetingRightsUpdated:
					updateRights();
					break;
				case R.id.updateCursor:
					updateCursor((ANWCursorMovement) msg.obj);
					break;
				case R.id.slideThumbnailUpdated:
					slideThumbnailUpdated(true);
					break;
				case R.id.appShareStopped:
					stopAppShare();
					break;
				case R.id.appShareStarted:
					blinkWebMeetingTab();
					startAppShare();
					break;
				case R.id.appShareUpdated:
					updateAppShare((ANWAppShareData) msg.obj);
					break;
				// Every slide change triggers a redraw, but only a slide other than the welcome
				// page blinks the web meeting tab.
				case R.id.currentSlideUpdated:
					updateCurrentSlide();
					if(!ANWConference.getInstance().currentSlideIsTheWelcomePage())
						blinkWebMeetingTab();
					break;
				case R.id.annotationAdded:
					if(firstAnnotation){
						blinkWebMeetingTab();
						firstAnnotation = false;
					}
					// msg.obj holds the boxed refreshAll flag put there by annotationAdded; a
					// deletion always redraws with reset true.
					updateAnnotations((Boolean) msg.obj);
					break;
				case R.id.annotationDeleted:
					updateAnnotations(true);
					break;
				case R.id.audioLocked:
					updateAudioLockedState();
					break;
				case R.id.audioOnHold:
					// The enable flag is recomputed from the conference here because the
					// callback's own boolean is not forwarded in the message.
					updateAudioOnHoldState(ANWConference.getInstance().userIsModerator() && ANWConference.getInstance().audioUsersConnected());
					break;
				case R.id.audioMuted:
					updateAudioMutedState(ANWConference.getInstance().userIsModerator() && ANWConference.getInstance().audioUsersConnected());
					break;
				case R.id.recordingStateUpdated:
					// arg1 carries the recording state and arg2 the recording type, as packed by
					// recordingStateUpdated.
					updateRecordingState(msg.arg1, msg.arg2);
					break;
				case R.id.uploadProgressUpdated:
					updateUploadProgress(msg.arg1);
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
				case R.id.closeSession:
					// No break follows, so closeSession is followed by the default branch's
					// super.handleMessage call.
					closeSession();
				default:
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * Event listeners
	 */
	private class ANWMainActivityOrdersListeners implements ANWOrdersListener {
		/**
		 * Each callback converts an event into a handlerGUI message or starts a dialog; callbacks
		 * with empty bodies, such as the login results, have no effect on this screen.
		 */
		@Override
		public void drawCursor(ANWCursorMovement cursorMovement) {
			Message msg = Message.obtain(handlerGUI, R.id.updateCursor, cursorMovement);
			handlerGUI.sendMessage(msg);
			ANWDebug.log(TAG, "Draw cursor: " + cursorMovement.getCursorType() + " => " + cursorMovement.getX() + " x " + cursorMovement.getY());
		}

		@Override
		public void appShareUpdated(ANWAppShareData data) {
			Message msg = Message.obtain(handlerGUI, R.id.appShareUpdated);
			msg.obj = data;
			handlerGUI.sendMessage(msg);
		}

		@Override
		public void userIsNowModerator(boolean userIsNowModerator) {
			// When the user becomes moderator and a conference is set, the credentials are written
			// to the "AKD_SP" preferences with a synchronous commit; the slide view message below
			// is sent in every case.
			if (userIsNowModerator) {
				if (!ANWUtil.isEmpty(ANWConstant.CONFERENCE)) {
					SharedPreferences sp = getSharedPreferences("AKD_SP", MODE_PRIVATE);
					// If either custom field is empty the conference, PIN and name are saved;
					// otherwise the custom login and password are stored under the same conference
					// and PIN keys.
					if(ANWUtil.isEmpty(ANWConstant.CUSTOMLOGIN) || ANWUtil.isEmpty(ANWConstant.CUSTOMPASSWORD)){
						sp.edit().putString("AKD_SP_CONF", ANWConstant.CONFERENCE)
								.putString("AKD_SP_PIN", ANWConstant.PIN)
								.putString("AKD_SP_NAME", ANWConstant.NAME).commit();
					} else {
						sp.edit().putString("AKD_SP_CONF", ANWConstant.CUSTOMLOGIN)
								.putString("AKD_SP_PIN", ANWConstant.CUSTOMPASSWORD)
								.putString("AKD_SP_NAME", ANWConstant.NAME).commit();
					}
				}
			}
			handlerGUI.sendEmptyMessage(R.id.updateSlideViewRight);
		}

		@Override
		public void conferenceControlsUpdated() {
			handlerGUI.sendEmptyMessage(R.id.conferenceControlsUpdated);
		}

		@Override
		public void showJoinCall() {
			// Started straight from the callback rather than through handlerGUI; any failure to
			// start the dialog is only logged.
			try {
				Intent intent = new Intent(getApplicationContext(), ANWPopupActivity.class);
				intent.putExtra("EDI", R.id.dialog_reach_audio_conf);
				startActivityForResult(intent, dialFromAnotherPhone);
			} catch (Exception ex) {
				ANWDebug.log(TAG, ex);
			}
		}

		@Override
		public void showRecording() {
			Intent intent = new Intent(getApplicationContext(), ANWPopupActivity.class);
			intent.putExtra("EDI", R.id.dialog_recording);
			startActivityForResult(intent, recordingPrompt);
		}

		@Override
		public void initOK() {
			handlerGUI.sendEmptyMessage(R.id.initOK);
		}

		@Override
		public void userConnected(String userID) {
			handlerGUI.sendEmptyMessage(R.id.userConnected);

		}

		@Override
		public void userRoleSetted(String userRole) {
			// The role message is queued before updateSlideViewRight, so the handler applies the
			// new role before the slide view is refreshed.
			Message msg = Message.obtain(handlerGUI, R.id.userRoleUpdated);
			msg.obj = userRole;
			handlerGUI.sendMessage(msg);
			handlerGUI.sendEmptyMessage(R.id.updateSlideViewRight);
		}

		@Override
		public void loginResultLoginError(String errorMessage) {
		}

		@Override
		public void loginResultBadCredentials() {
		}

		@Override
		public void loginResultConnectedToConference() {
		}
		
		@Override
		public void loginResultConferenceNotOpened() {
		}
		
		@Override
		public void loginResultWaitModerator(String error) {
		}

		@Override
		public void loginResultConnectionProblem() {
		}

		@Override
		public void connexionFailed() {
		}

		@Override
		public void iUOrderReceived(String userID) {
			Message msg = Message.obtain(handlerGUI, R.id.iuOrderReceived);
			msg.obj = userID;
			handlerGUI.sendMessage(msg);
		}

		@Override
		public void removeUser(String userID) {
			Message msg = Message.obtain(handlerGUI, R.id.ruOrderReceived);
			msg.obj = userID;
			handlerGUI.sendMessage(msg);
		}

		@Override
		public void pairingCodeUpdated(String pairingCode) {
		}

		@Override
		public void clearChatMessages() {
		}

		@Override
		public void chatMessageUpdated(String userID, String message, 
				String recipientId, String recipient2Id, boolean isPrivateMessage,
				boolean isToModerators, boolean isToPresenters) {
			// The parameters are not forwarded; the handler reloads the whole chat list from
			// ANWConference.
			handlerGUI.sendEmptyMessage(R.id.chatMessageUpdated);
		}

		@Override
		public void meetingRightsUpdated(ANWChatRights meetingRights, 
				int viewingRights, boolean dialoutDisabled) {
			// Only a refresh signal is sent; updateRights must read any new rights from the model
			// itself.
			handlerGUI.sendEmptyMessage(R.id.meetingRightsUpdated);
		}

		@Override
		public void currentSlideUpdated() {
			handlerGUI.sendEmptyMessage(R.id.currentSlideUpdated);
		}

		@Override
		public void slideThumbnailAdded() {
		}

		@Override
		public void slideThumbnailUpdated() {
			handlerGUI.sendEmptyMessage(R.id.slideThumbnailUpdated);
		}
		
		@Override
		public void annotationAdded(ANWAnnotation annotation, boolean refreshAll) {
			Message msg = Message.obtain(handlerGUI, R.id.annotationAdded);
			// Only the refreshAll flag is forwarded; the annotation itself stays in the model.
			msg.obj = refreshAll;
			handlerGUI.sendMessage(msg);
		}
		
		@Override
		public void annotationDeleted(String contentID, String annotationID) {
			handlerGUI.sendEmptyMessage(R.id.annotationDeleted);
		}

		@Override
	    public void userMerged(String userID, String audioUserID) {
			Message msg = Message.obtain(handlerGUI, R.id.userMerged);
			msg.obj = userID;
			handlerGUI.sendMessage(msg);
	    }

		@Override
		public void appShareStarted() {
			handlerGUI.sendEmptyMessage(R.id.appShareStarted);
		}

		@Override
		public void appShareStopped() {
			handlerGUI.sendEmptyMessage(R.id.appShareStopped);
		}

		@Override
	    public void sessionClosed() {
			// Unlike the other callbacks, this one checks handlerGUI for null before posting.
			if(handlerGUI != null)
				handlerGUI.sendEmptyMessage(R.id.closeSession);
	    }
		
		@Override
		public void audioLocked(boolean isLocked) {
			handlerGUI.sendEmptyMessage(R.id.audioLocked);
		}
		
		@Override
		public void audioOnHold(boolean isOnHold) {
			handlerGUI.sendEmptyMessage(R.id.audioOnHold);
		}
		
		@Override
		public void audioMuted(boolean isMuted) {
			handlerGUI.sendEmptyMessage(R.id.audioMuted);
		}

		@Override
	    public void recordingStateUpdated(int recordingState, int recordingType) {
			Message msg = Message.obtain(handlerGUI, R.id.recordingStateUpdated);
			msg.arg1 = recordingState;
			msg.arg2 = recordingType;
			handlerGUI.sendMessage(msg);
	    }
		
		@Override
		public void uploadProgress(long progress, Long size) {
			Message msg = Message.obtain(handlerGUI, R.id.uploadProgressUpdated);
			// Percent rounded to the nearest integer by adding 0.5 before the int cast truncates:
			// progress 1 of size 3 gives 33.33 + 0.5, which becomes 33, and 2 of 3 gives 67. A
			// null size throws on unboxing. A size of 0 gives NaN (cast to 0) when progress is 0,
			// otherwise Infinity (cast to Integer.MAX_VALUE).
			msg.arg1 = (int) ((((progress * 100.) / (double) size) + .5d));
			handlerGUI.sendMessage(msg);
		}

		@Override
        public void closeActionsViews() {
	        handlerGUI.sendEmptyMessage(R.id.closeActionsViews);
        }

		@Override
        public void closeParticipantView() {
	        handlerGUI.sendEmptyMessage(R.id.closeParticipantView);
        }

		@Override
        public void closeParticipantView(String userID) {
			Message msg = Message.obtain(handlerGUI, R.id.closeParticipantView);
			msg.obj = userID;
			handlerGUI.sendMessage(msg);
        }

		@Override
        public void compatibilityCheckedError(String errorMessage) {
        }

		@Override
        public boolean applicationIsInBackground() {
			// Asks for the single most recent task; the app counts as foreground only when that
			// task's top activity package starts with this package name, and an empty task list
			// counts as background.
			String PACKAGE_NAME = getPackageName();
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (topActivity.getPackageName().startsWith(PACKAGE_NAME)) {
					ANWDebug.log(TAG, "****** application is in background = false");
					return false;
				}
			}
			ANWDebug.log(TAG, "****** application is in background = true");
			return true;
        }

		@Override
		public void exit() {
			// An exit order finishes this screen and returns to login through closeActivity.
			closeActivity();
		}
	}

	/**
	 * Activity life cycle events
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		ANWDebug.log(TAG, String.format("On create class: %s", this.getClass()));								
		// The handler is created before the listener is registered, so events delivered as soon as
		// registration happens already have a handler to post to.
		this.firstAnnotation = true;
		this.handlerGUI = new ANWMainHandler();		
		this.listener = new ANWMainActivityOrdersListeners();
		ANWController.getInstance().addOrdersListener(listener);
		ANWBackgroundManager.getInstance.init(this, this.getClass());				
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Replaces the process-wide default handler for uncaught exceptions, not only the one for
		// this thread.
		Thread.setDefaultUncaughtExceptionHandler(new ANWUncaughtExceptionHandler());       
        // When pull communication is not running, the controller's exit is requested straight from
        // onCreate.
        if(!ANWPullCommunication.getInstance.isRunning)
        		ANWController.getInstance().exit();
	}

	/**
	 * This and the other empty protected and public methods are hooks that the handler and click
	 * code call; this class gives them no behaviour.
	 */
	protected void updateTabBarVisibility() {}	
			
	protected void userRoleUpdated(String userRole) {
		// Role "0" shows the invite-participant button; a null role would throw here. The slide
		// drawer may be missing from the layout, hence the null check before it is shown to
		// moderators and presenters.
		findViewById(R.id.top_bar_new_participant).setVisibility(userRole.equals("0") ? View.VISIBLE : View.GONE);
		if (findViewById(R.id.slide_drawer) != null)
			findViewById(R.id.slide_drawer).setVisibility(ANWConference.getInstance().userIsModerator() || ANWConference.getInstance().userIsPresenter() ? View.VISIBLE : View.GONE);
		updateConferenceControls();
	}
	
	protected void clickOnAttendees(String userID) {}
	
	protected void updateRights() {}
	
	protected void updateUserName(String name) {}	
	
	protected void updateChatPanel() {}
	
	protected void clickOnPublicChat() {}
	
	protected void clickOnPrivateChat(String chatUserID, String recipientId,
			String recipient2Id, boolean toModerators, boolean toPresenters) {}

	/**
	 * Hides web-meeting controls when the conference is not a web conference and the dial button
	 * when it is not an audio conference. If it is neither, upload is hidden by the first branch
	 * and then shown again by the second. Any missing view is caught and logged.
	 */
	private void updateConferenceRights(){
		try{
			boolean isWebConf = ANWConference.getInstance().isWebConference();
			boolean isAudioConf = ANWConference.getInstance().isAudioConference();
		
			if(!isWebConf){				
				this.findViewById(R.id.top_bar_upload).setVisibility(View.GONE);				
				this.findViewById(R.id.tab_bar_separator_web_sharing).setVisibility(View.GONE);
				this.findViewById(R.id.tab_bar_layout_web_meeting).setVisibility(View.GONE);
			}
			if(!isAudioConf){
				this.findViewById(R.id.top_bar_dial).setVisibility(View.GONE);
				this.findViewById(R.id.top_bar_upload).setVisibility(View.VISIBLE);
			}
		}catch(Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}
		
	public void updateCurrentSlide() { }
	
	public void updateAnnotations(boolean doReset) { }
	
	protected void updateSlideViewRight() {}
		
	protected void slideThumbnailUpdated(boolean doReset) {}
		
	public void startAppShare() {}
	
	public void stopAppShare() {}

	public void updateAppShare(ANWAppShareData data) {}	
	
	protected void updateCursor(ANWCursorMovement cursorMovement) {}
	
	protected void closeActionsViews() {}
	
	protected void closeParticipantView() {}
	
	protected void closeParticipantView(String userID) {}

	/**
	 * Needs the layout set beforehand, since each findViewById result is dereferenced. It builds
	 * both lists, then applies controls and rights, and opens the attendees panel by default.
	 */
	protected void initScreen() {
		((TextView)findViewById(R.id.tab_bar_textview_attendees)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD); 
		((TextView)findViewById(R.id.tab_bar_textview_web_meeting)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD); 
		((TextView)findViewById(R.id.tab_bar_textview_chat)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
		initScreenAttendees();
		initScreenChat();

		this.updateConferenceControls();
		this.updateConferenceRights();
		this.setScreenAttendees();

		// Runs after updateConferenceRights, so on non-tablets the upload button ends up hidden
		// even when an audio-less conference made it visible.
		if (!ANWCompatibilityActivity.isTablet && findViewById(R.id.top_bar_upload) != null)
			findViewById(R.id.top_bar_upload).setVisibility(View.GONE);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		ANWDebug.log(TAG, "On pause start timer");
		// Leaving the foreground starts the background timer and onResume stops it; onDestroy
		// stops it as well.
		ANWBackgroundManager.getInstance.startTimerBackground();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ANWDebug.log(TAG, "On resume stop timer");
		ANWBackgroundManager.getInstance.stopTimerBackground();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// The listener is removed first, so no new events are posted while the conference and
		// controller singletons are being cleaned.
		ANWController.getInstance().removeOrdersListener(listener);
		ANWDebug.log(TAG, "Clean model");
		ANWConference.getInstance().cleanInstance();
		ANWController.getInstance().cleanInstance();
		ANWBackgroundManager.getInstance.cancelNotification();
		ANWBackgroundManager.getInstance.stopTimerBackground();		
	}

	protected final void disconnectUser(boolean disconnectService) {
		// "*" disconnects every user of the service; otherwise only the current web user is
		// disconnected.
		if (disconnectService) ANWController.getInstance().userControlsDisconnect("*");
		else ANWController.getInstance().userControlsDisconnect(ANWConference.getInstance().getMyWebUserID());
		ANWDebug.log(TAG,  "Finish main activity");
	}
	
	protected void closeActivity() {
		// Finishes this screen and then starts the login screen from it.
		finish();
		ANWCompatibilityActivity.startLoginIntent(this);
	}	

	/**
	 * OnClick Listener Events
	 */
	public final void onClickHeadBar(View v) {
		ANWController.getInstance().closeActionsViews();
	}
	
	public final void onClickActionBar(View v) {
		try {
			ANWConference conference = ANWConference.getInstance();
			ANWController controller = ANWController.getInstance();
			ANWDebug.log(TAG,  "Click on action bar");
			// Non-moderators only get a message. Lock is allowed without connected audio users,
			// but mute, hold and record need at least one.
			if (!conference.userIsModerator()) controller.showMessage(this, R.string.available_only_moderator);
			else if (v.getId() != R.id.action_bar_lock_layout && !conference.audioUsersConnected()) controller.showMessage(this, R.string.no_audio_users);
			else {
				// Each button sends the negation of the current conference flag. Nothing here
				// changes the local flags; the buttons are redrawn by the handler cases for the
				// matching events.
				switch (v.getId()) {
					case R.id.action_bar_mute_all_layout:
						ANWDebug.log(TAG,  "Mute conference: " + !conference.isMuteState());
						controller.audioControlsMute("*", !conference.isMuteState());
						break;
					case R.id.action_bar_hold_all_layout:
						ANWDebug.log(TAG,  "Hold conference: " + !conference.isHoldState());
						controller.audioControlsHold("*", !conference.isHoldState());
						break;
					case R.id.action_bar_lock_layout:
						ANWDebug.log(TAG,  "Lock conference: " + !conference.isLockState());
						controller.audioControlsLockConference(!conference.isLockState());
						break;
					case R.id.action_bar_rec_layout:
						ANWDebug.log(TAG,  "Record conference: " + (conference.getRecordingState() == 0));
						// Recording is requested to start only from state 0; any other state sends
						// false.
						controller.audioControlsRecordConference(conference.getRecordingState() == 0);						
						break;
				}				
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}		
	}

	public final void onClickTabBar(View v) {
		try {
			ANWDebug.log(TAG,  "Click on tab bar");
			// Attendees and chat switch panels within this activity, while the web meeting tab
			// asks the controller to switch console and calls the launchAppShare hook.
			switch (v.getId()) {
				case R.id.tab_bar_layout_attendees:
					ANWDebug.log(TAG,  "Show participant panel");
					closeActionsViews();
					{
						cleanTabBar();
						findViewById(R.id.tab_bar_view_selected_attendees).setVisibility(View.VISIBLE);
						TextView tv = ((TextView) findViewById(R.id.tab_bar_textview_attendees));
						tv.setEnabled(true);
						tv.setTextColor(getResources().getColor(R.color.color_tab_bar_text));
						setScreenAttendees();
					}
					break;
				case R.id.tab_bar_layout_web_meeting:
					ANWDebug.log(TAG,  "Show application sharing");
					ANWController.getInstance().switchConsole(true);
					launchAppShare(true);
					break;
				case R.id.tab_bar_layout_chat:
					ANWDebug.log(TAG,  "Show chat panel");
					closeActionsViews();
					{
						cleanTabBar();
						findViewById(R.id.tab_bar_view_selected_chat).setVisibility(View.VISIBLE);
						TextView tv = ((TextView) findViewById(R.id.tab_bar_textview_chat));
						tv.setEnabled(true);
						tv.setTextColor(getResources().getColor(R.color.color_tab_bar_text));
						// Opening the chat tab also clears the new-message badge set by
						// updateChatListModel.
						this.findViewById(R.id.tab_bar_textview_chat_new).setVisibility(View.GONE);
						setScreenChat();
					}
					break;
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	/**
	 * Resets the selection markers and text of the attendees and chat tabs only; the web meeting
	 * tab is not touched.
	 */
	private final void cleanTabBar() {
		findViewById(R.id.tab_bar_view_selected_attendees).setVisibility(View.INVISIBLE);
		findViewById(R.id.tab_bar_view_selected_chat).setVisibility(View.INVISIBLE);		
		findViewById(R.id.tab_bar_textview_attendees).setEnabled(false);
		findViewById(R.id.tab_bar_textview_chat).setEnabled(false);		
	}

	private void initScreenAttendees() {
		try {
			final ANWConference conference = ANWConference.getInstance();
			final ANWController controller = ANWController.getInstance();
			
			this.participantsAdapter = new ANWParticipantAdapter(getApplicationContext(), conference.getMyWebUserID(), false);
			ListView participantsList = (ListView) this.findViewById(R.id.attendees_participant_list);
			participantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// A non-moderator may open only their own row; any other row shows a message
					// and closes the action views instead of calling clickOnAttendees.
					if (!conference.userIsModerator() && !conference.getMyWebUserID().equals(participantsAdapter.getItem(position).getUserID())) {
						controller.showMessage(ANWMainActivity.this, R.string.available_only_moderator);
						controller.closeActionsViews();
					} else
						clickOnAttendees(participantsAdapter.getItem(position).getUserID());
				}
			});
			participantsList.setAdapter(this.participantsAdapter);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}		
	}
	
	private void setScreenAttendees() {
		// The participant list and the chat panel are mutually exclusive; setScreenChat applies
		// the opposite visibilities.
		findViewById(R.id.attendees_participant_list).setVisibility(View.VISIBLE);
		findViewById(R.id.chat_list_panel).setVisibility(View.GONE);
	}
	
	private void initScreenChat() {
		this.chatListAdapter = new ANWChatListAdapter(this);
		ListView chatList = (ListView) findViewById(R.id.chat_list);
		// Used to call notifyDataSetChanged shortly after a row click, once the click hooks have
		// returned.
		final Handler handlerRefresh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				chatListAdapter.notifyDataSetChanged();
			}
		};
		chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				ANWChat chat = chatListAdapter.getItem(position);
				String userID = chat.getUserID();
				// An empty user id marks the public chat row; any other row opens a private chat
				// with that row's recipients and flags.
				if ("".equals(userID)) clickOnPublicChat();
				else clickOnPrivateChat(userID, chat.recipientId(), chat.recipient2Id(), 
						chat.isToModerators(), chat.isToPresenters());				
				handlerRefresh.sendEmptyMessageDelayed(0, 123);				
			}
		});

		// The footer row is the entry point for starting a new private chat and is added before
		// setAdapter. It reuses the chat row layout with its own text and icon.
		View footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_list_row, null, false);
		footerView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				// false asks about private chat rights; when chat is allowed the user picker opens
				// and its result is handled in onActivityResult.
				if (chatAllowed(false)) {							
						Intent intent = new Intent(ANWMainActivity.this,  ANWPopupActivity.class);
						intent.putExtra("EDI", R.id.dialog_open_private_chat);
						startActivityForResult(intent, R.id.dialog_open_private_chat);
					
				} else {					
					// show toast, "Not allowed"
					Toast toast = Toast.makeText(getApplicationContext(), R.string.chat_panel_privatechatnotallowed, Toast.LENGTH_SHORT);					
					toast.setGravity(Gravity.BOTTOM, 0, 0);					
					toast.show();				
				}				
			}
		});
		TextView tv = (TextView) footerView.findViewById(R.id.chat_row_text);
		ImageView iv = (ImageView) footerView.findViewById(R.id.chat_row_avatar);
		tv.setText(R.string.chat_list_invite_chat);
		iv.setImageResource(R.drawable.chat_invite);
		chatList.addFooterView(footerView);
		this.chatListAdapter.updateChatListModel(ANWConference.getInstance().getChatList());
		chatList.setAdapter(this.chatListAdapter);
	}
	
	/**
	 * Starts from allowed. A missing user id skips every check, and moderators and presenters are
	 * always allowed; an unknown user counts as a participant. A participant needs the public
	 * right for public chat, or any one of private, to-moderators or to-presenters for private
	 * chat. Any exception, such as missing rights, yields false.
	 */
	private boolean chatAllowed(boolean public_chat) {
		boolean chat_allowed = true;
		try {
			ANWConference conference = ANWConference.getInstance();
			String userID = conference.getMyWebUserID();
			ANWChatRights chatRights = conference.getMeetingChatRights();
			if (userID != null && userID.length() > 0) {
				ANWUser user = conference.getUser(userID, false);
				boolean i_am_participant = true;
				if (user != null)
					if (user.isModerator() || user.isPresenter())
						i_am_participant = false;
				if (public_chat) {
					if (i_am_participant)
						if (!chatRights.isPublicChatAllowed())
							chat_allowed = false;
				} else {
					if (i_am_participant)
						if (!chatRights.isPrivateChatAllowed()
								&& !chatRights.isChatToModeratorsAllowed()
								&& !chatRights.isChatToPresentersAllowed())
							chat_allowed = false;
				}
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e.toString(), ANWDebug.eSeverityType.WARN);
			chat_allowed = false;
		}
		return chat_allowed;
	}
	
	private void setScreenChat() {
		findViewById(R.id.attendees_participant_list).setVisibility(View.GONE);
		findViewById(R.id.chat_list_panel).setVisibility(View.VISIBLE);
	}
	
	protected void updateDialTopBarButton() {
		try{
			View v = findViewById(R.id.top_bar_dial);
			// Only in an audio conference is the dial button shown, and only while the user is
			// unpaired. Once paired, an open reach-audio dialog is closed through its request
			// code.
			if (ANWConference.getInstance().isAudioConference()) v.setVisibility(ANWConference.getInstance().amIPaired() ? View.GONE : View.VISIBLE);
			if (ANWConference.getInstance().amIPaired() == true) finishActivity(dialFromAnotherPhone);
		}catch(Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}
	
	protected void updateParticipantsModel(String participantID) {
		ANWDebug.log(TAG, "Update participant model");
		// participantID is not used; the adapter is reloaded with the full list from the
		// conference.
		this.participantsAdapter.setParticipantModel(ANWConference.getInstance().getParticipantsList());
	}
	
	public final void refreshParticipantList(boolean all) {		
		// The visibility flag is set before the list is reloaded, so the reload applies it.
		this.participantsAdapter.setAllVisible(all);
		this.participantsAdapter.setParticipantModel(ANWConference.getInstance().getParticipantsList());		
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void updateChatListModel(boolean updatePrinciple) {
		try{
			ANWDebug.log(TAG, "Update chat list model");
			this.chatListAdapter.updateChatListModel(ANWConference.getInstance().getChatList());		
			View v = findViewById(R.id.tab_bar_view_selected_chat); 
			TextView textChat = (TextView) findViewById(R.id.tab_bar_textview_chat);
			TextView textChatNew = (TextView) findViewById(R.id.tab_bar_textview_chat_new);
			// Only a new incoming message plays a sound and ticks the chat tab; the new-message
			// badge is shown only when the chat tab is not the selected one.
			if(updatePrinciple){
				ANWUtil.playSound(getBaseContext());
				boolean newMsg = (v.getVisibility() != View.VISIBLE);
				ANWUtil.tick(this, textChat, newMsg);				
				if(newMsg)
					textChatNew.setVisibility(View.VISIBLE);
			}
			updateChatPanel();			
		}catch(Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}
   
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back never closes the screen directly; it opens the exit confirmation, and every other
		// key is handled by the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askForExit();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	protected final void askForExit(){
		Intent intent = new Intent(ANWMainActivity.this,  ANWPopupActivity.class);
		intent.putExtra("EDI", R.id.dialog_confirm_exit);
		startActivityForResult(intent, R.id.dialog_confirm_exit);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		try{
			ANWDebug.log(TAG, "On activity result");				
			switch(requestCode){
				case R.id.dialog_confirm_exit:
					if(resultCode == Activity.RESULT_OK){
						ANWDebug.log(TAG, "Disconnecting");
						// Action "1" disconnects the whole service ("*"); any other action
						// disconnects only the current user.
						this.disconnectUser(data.getAction().equals("1"));
					}
					break;
				case R.id.dialog_open_private_chat:
					if(resultCode == Activity.RESULT_OK){
						ANWDebug.log(TAG, "Open private chat");
						// The action holds the chosen user id, which is passed as both user and
						// recipient to getChat; the list is refreshed without sound before the
						// chat opens.
						String userId = data.getAction();
						ANWDebug.log(TAG, "Result user id: " + userId);
						ANWChat chat = ANWConference.getInstance().getChat(userId, userId, null, true, false, false);
						this.updateChatListModel(false);
						this.clickOnPrivateChat(userId, chat.recipientId(), chat.recipient2Id(), 
								chat.isToModerators(), chat.isToPresenters());
					}
					break;
				case R.id.dialog_update_username:
					if(resultCode == Activity.RESULT_OK){
						ANWDebug.log(TAG, "Update username: " + data.getAction());
						this.updateUserName(data.getAction());
					}
					break;
				case R.id.getContentToUpload:
					if(resultCode == Activity.RESULT_OK){
						ANWDebug.log(TAG, "Upload content");
						// The media-store path is used as is. When it is empty, the raw URI path
						// is used unchanged.
						String path = getRealPathFromURI(data.getData());
						if(path == null || ANWUtil.isEmpty(path)){
							path = data.getData().getPath();
						}
						ANWController.getInstance().uploadData(this, path);
					}
					break;
			}		
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}
	
	/**
	 * Reads the media store DATA column for the URI. The result is "" when the query or read
	 * fails, for example when the cursor is empty, and null when the column holds null; the cursor
	 * is closed in every case.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = "";
		Cursor cursor = null;
		try {
			String[] proj = {MediaColumns.DATA};
			cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		} finally {
			if (cursor != null) cursor.close();
		}
		return res;
	}

	/**
	 * The base version only resets the web meeting tab text colour; subclasses extend it.
	 */
	protected void launchAppShare(boolean pushEvent) {	 
		TextView tv = (TextView)findViewById(R.id.tab_bar_textview_web_meeting);
		tv.setTextColor(getResources().getColor(R.color.color_tab_bar_text));		
	}
	
	public final void onClickTopBar(View v) {
		try {
			ANWDebug.log(TAG,  "Click on top bar");
			switch (v.getId()) {
				case R.id.top_bar_exit:
					ANWDebug.log(TAG, "Disconnect");
					askForExit();
					break;
				case R.id.top_bar_conference:
					ANWDebug.log(TAG, "Conference rights");
					// The conference and invite dialogs are started without a request code, so no
					// result comes back for them.
					Intent intent = new Intent(getApplicationContext(), ANWPopupActivity.class);
					intent.putExtra("EDI", R.id.dialog_conference);
					startActivity(intent);
					break;
				case R.id.top_bar_new_participant:
					ANWDebug.log(TAG, "Invite participant");
					intent = new Intent(getApplicationContext(), ANWPopupActivity.class);
					intent.putExtra("EDI", R.id.dialog_invite_an_attendee);
					startActivity(intent);
					break;
				case R.id.top_bar_upload:
					try {
						ANWDebug.log(TAG, "Upload document");
						// Opens the system picker for any openable file; the chosen URI returns
						// under getContentToUpload, and ActivityNotFoundException means no picker
						// exists.
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("*/*");
						startActivityForResult(intent, R.id.getContentToUpload);
					} catch (ActivityNotFoundException e) {
						ANWController.getInstance().showMessage(this, R.string.no_activity_for_upload);
					}
					break;
				case R.id.top_bar_dial:
					ANWDebug.log(TAG, "Call button");
					intent = new Intent(getApplicationContext() , ANWPopupActivity.class);
					intent.putExtra("EDI", R.id.dialog_reach_audio_conf);
					// Same request code as showJoinCall, so updateDialTopBarButton can close the
					// dialog opened from either place.
					startActivityForResult(intent, dialFromAnotherPhone);
					break;
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}		
	}

	/**
	 * Controls are enabled only for a moderator with connected audio users. Either action bar
	 * layout may be absent, hence the null checks, and when they are disabled the bars are only
	 * hidden and the button states are not redrawn.
	 */
	protected final void updateConferenceControls() {
		boolean enableControls = false;
		try {
			ANWConference conference = ANWConference.getInstance();
			enableControls = conference.userIsModerator() && conference.audioUsersConnected();
			if (!enableControls) {
				if (this.findViewById(R.id.main_tb_layout_actionbar) != null) this.findViewById(R.id.main_tb_layout_actionbar).setVisibility(View.GONE);
				if (this.findViewById(R.id.main_layout_actionbar) != null) this.findViewById(R.id.main_layout_actionbar).setVisibility(View.GONE);				
			} else {
				if (this.findViewById(R.id.main_tb_layout_actionbar) != null) this.findViewById(R.id.main_tb_layout_actionbar).setVisibility(View.VISIBLE);
				if (this.findViewById(R.id.main_layout_actionbar) != null) this.findViewById(R.id.main_layout_actionbar).setVisibility(View.VISIBLE);
				updateAudioLockedState();
				updateAudioMutedState(enableControls);
				updateAudioOnHoldState(enableControls);				
				updateRecordingState(conference.getRecordingState(), conference.getRecordingType());
			}
		} catch(Exception ex) {
			ANWDebug.log(TAG, ex);			
		}
	}
	
	private void updateRecordingState(int recordingState, int recordingType) {
		try {
			ANWConference conference = ANWConference.getInstance();
			ANWController controller = ANWController.getInstance();
			boolean enableControl = conference.userIsModerator() && conference.audioUsersConnected();
			if (enableControl) {
				((ImageView) this.findViewById(R.id.action_bar_rec_image)).setImageResource(R.drawable.conference_rec);
				findViewById(R.id.action_bar_rec_layout).setSelected(recordingState != 0);
				// The stored state is read before the new one is saved below: stored 1 and
				// incoming 2 shows "paused", stored 2 and incoming 1 shows "resumed". From
				// updateConferenceControls both values come from the conference, so no message
				// appears.
				if(conference.getRecordingState() == 1 && recordingState == 2)
					controller.showMessage(getBaseContext(), R.string.recording_paused);
				if(conference.getRecordingState() == 2 && recordingState == 1)
					controller.showMessage(getBaseContext(), R.string.recording_resumed);
			} else {
				findViewById(R.id.action_bar_rec_layout).setSelected(false);
				((ImageView) this.findViewById(R.id.action_bar_rec_image)).setImageResource(R.drawable.conference_rec_disable);
			}
			// Saved whether or not controls are enabled, so the next comparison always uses the
			// last state received.
			conference.setRecordingState(recordingState);
			conference.setRecordingType(recordingType);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}
	
	private void updateUploadProgress(int progress) {}
	
	private void updateAudioMutedState(boolean enableControl) {
		// The selected state follows the conference mute flag, while the image only shows whether
		// the control is enabled; updateAudioOnHoldState follows the same pattern for hold.
		findViewById(R.id.action_bar_mute_all_layout).setSelected(ANWConference.getInstance().isMuteState());
		((ImageView) this.findViewById(R.id.action_bar_mute_image)).setImageResource(enableControl ? R.drawable.conference_mute_all : R.drawable.conference_mute_all_disable);
	}

	private void updateAudioOnHoldState(boolean enableControl) {
		findViewById(R.id.action_bar_hold_all_layout).setSelected(ANWConference.getInstance().isHoldState());
		((ImageView) this.findViewById(R.id.action_bar_hold_all_image)).setImageResource(enableControl ? R.drawable.conference_hold_all : R.drawable.conference_hold_all_disable);
	}

	private void updateAudioLockedState() {
		try{
			LinearLayout lockbutton = (LinearLayout) findViewById(R.id.action_bar_lock_layout);
			lockbutton.setSelected(ANWConference.getInstance().isLockState());
			// Unlike mute and hold, lock recomputes its enable flag itself, and a missing view is
			// caught and logged.
			boolean enableControl = ANWConference.getInstance().userIsModerator() && ANWConference.getInstance().audioUsersConnected();
			((ImageView) this.findViewById(R.id.action_bar_lock_image)).setImageResource(enableControl ? R.drawable.conference_lock : R.drawable.conference_lock_disable);
		}catch(Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}
	
	private void blinkAttendeesTab() {
		try{
			View v = findViewById(R.id.tab_bar_view_selected_attendees);
			// The attendees tab ticks only when it is not already the selected tab.
			boolean can = (v.getVisibility() != View.VISIBLE);
			ANWUtil.tick(this, (TextView) findViewById(R.id.tab_bar_textview_attendees), can);
		}catch(Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}
	
	private void blinkWebMeetingTab() {							
		// The web meeting tab has no selection marker, so it always ticks.
		ANWUtil.tick(this, (TextView) findViewById(R.id.tab_bar_textview_web_meeting),true);			
	}
	
	private void closeSession(){
		try{
			ANWDebug.log(TAG, "Session closed on close popup");
			// Shows the session-closed message and then returns to login; failures are only
			// logged.
			ANWController.getInstance().showMessage(this, R.string.session_close);
			closeActivity();			
		}catch(Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}
}
