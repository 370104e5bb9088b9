package com.lanrotor.anywhere.view;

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
import android.provider.MediaStore;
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

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWBackgroundManager;
import com.lanrotor.anywhere.controller.ANWConstant;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.controller.ANWOrdersListener;
import com.lanrotor.anywhere.controller.ANWPullCommunication;
import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWChat;
import com.lanrotor.anywhere.model.ANWChatRights;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWCursorMovement;
import com.lanrotor.anywhere.model.ANWUser;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUncaughtExceptionHandler;
import com.lanrotor.anywhere.util.ANWUtil;

import java.util.List;

/**
 * Element of view that manage the conference view.
 */
public class ANWMainActivity extends Activity
{
		private static final String TAG = "ANW_MainActivity";
		private boolean firstAnnotation;
		private ANWParticipantAdapter participantsAdapter;
		private ANWChatListAdapter chatListAdapter;
		private ANWMainHandler handlerGUI;
		private ANWMainActivityOrdersListeners listener;
		/**
		 * This is the request code for the reach-audio dialog, used by both openers so
		 * finishActivity can close it. It matches no case in onActivityResult.
		 */
		private int dialFromAnotherPhone = 654987;
		/**
		 * This is the request code for the recording dialog; its result matches no case in
		 * onActivityResult.
		 */
		private int recordingPrompt = 654988;		
		
		
		
		/**
		 * Initialization all elements on view.<br>
		 * Prepare the orders listeners.<br> 
		 * @param savedInstanceState the parameter to access the instance state
		 * @see com.lanrotor.anywhere.controller.ANWController#getInstance()
		 */
		@Override
    protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			ANWDebug.log(TAG, String.format("On create class: %s", getClass()));
			
			// This makes only the first annotation blink the web meeting tab.
			firstAnnotation = true;

			// The handler must exist before the listener is registered, because every listener
			// callback posts to handlerGUI. It is created here on the UI thread, so its messages
			// are handled on that thread.
			handlerGUI = new ANWMainHandler();
			listener = new ANWMainActivityOrdersListeners();
			ANWController.getInstance().addOrdersListener(listener);
			ANWBackgroundManager.getInstance.init(this, getClass());
			 
			// Keeps the screen from sleeping while this window is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
      // This replaces the default handler for every thread in the process, not just this activity.
      Thread.setDefaultUncaughtExceptionHandler(new ANWUncaughtExceptionHandler()); 
      
      //Close the application if the conference is not opened
      if(!ANWPullCommunication.getInstance.isRunning)
      	ANWController.getInstance().exit();
		}
		
		
		
		
		
		
		/**
		 * Nothing do on this method
		 */
		protected void updateTabBarVisibility()
		{
			
		}
		
		
		
		
		
		/**
		 * Update the control button visibility.<BR>
		 * The invite button is displayed only for the role "0", the slide drawer only for a presenter or moderator.
		 * @param userRole the current user role 
		 * @see ANWMainHandler
		 * @see com.lanrotor.anywhere.model.ANWConference#getInstance()
		 * @see com.lanrotor.anywhere.model.ANWConference#userIsModerator()
		 * @see com.lanrotor.anywhere.model.ANWConference#userIsPresenter()
		 * @see ANWMainActivity#updateConferenceControls()
		 */
		protected void userRoleUpdated(String userRole)
		{
			// userRole must be non-null, and only the exact string "0" shows the invite button.
			// The slide drawer is optional in some layouts, hence its null check below.
			findViewById(R.id.top_bar_new_participant).setVisibility(userRole.equals("0")?View.VISIBLE:View.GONE);

			if(findViewById(R.id.slide_drawer) != null)
				findViewById(R.id.slide_drawer).setVisibility((ANWConference.getInstance().userIsModerator() || ANWConference.getInstance().userIsPresenter())?View.VISIBLE:View.GONE);

			// Moderator status also drives the action bar, so controls are refreshed after a role
			// change.
			updateConferenceControls();
		}
		
		
		
		
		
		/**
		 * An user can cept this method for perform an action on click
		 * @param userID the user that have be clicked
		 */
		protected void clickOnAttendees(String userID)
		{
			
		}
		
		
		
		
		/**
		 * A method than can be cept by the user for launch an action when the update of rights is received
		 * @see ANWMainActivity#updateConferenceRights()
		 */
		protected void updateRights()
		{
			
		}
		
		
		
		
		
		/**
		 * A method than can be cept by the user for launch an action when the user name update is received<br>
		 * @param username the new user name
		 * @see ANWMainActivity#onActivityResult(int, int, Intent)
		 */
		protected void updateUserName(String username)
		{
			
		}
		
		
		
		
		/**
		 * A method than can be cept by the user for update the chat panel
		 */
		protected void updateChatPanel()
		{
			
		}
		
		
		
		
		
		/**
		 * A method than can be cept by the user for launch an action when the user click on the public chat
		 */
		protected void clickOnPublicChat()
		{
			
		}
		
		
		
		/**
		 * A method than can be cept by the user for launch an action when the user click on a private chat
		 * @param userID the current user id
		 * @param recipientId the id of the current recipient 
		 * @param recipient2Id the id of the second recipient 
		 * @param isToModerators true if the destination is the moderator
		 * @param isToPresenters true if the destination is the presenter
		 */
		protected void clickOnPrivateChat(String userID, String recipientId, String recipient2Id, boolean isToModerators, boolean isToPresenters)
		{
			
		}
		
		
		
		
		
		
		/**
		 * Update the addtional control buttons visibility.<BR> 
		 * If the web conference is not opened, the upload and web meeting buttons are hidden.<BR>
		 * If the audio conference is not opened, the dial button is hidden and the upload button is shown.
		 * @see ANWMainActivity#initScreen
		 */
		private void updateConferenceRights()
		{
			// Any exception, such as a missing view, is logged, and the remaining visibility
			// changes are skipped.
			try
			{
				ANWConference myConference = ANWConference.getInstance();
				
				boolean webConference = myConference.isWebConference();
				boolean audioConference = myConference.isAudioConference();
				
				if(!webConference)
				{
					findViewById(R.id.top_bar_upload).setVisibility(View.GONE);
					findViewById(R.id.tab_bar_separator_web_sharing).setVisibility(View.GONE);
					findViewById(R.id.tab_bar_layout_web_meeting).setVisibility(View.GONE);
				}
				
				// This runs after the web check, so when neither web nor audio is available the
				// upload button ends up visible. The audio branch overrides the hide done above.
				if(!audioConference)
				{
					findViewById(R.id.top_bar_dial).setVisibility(View.GONE);
					findViewById(R.id.top_bar_upload).setVisibility(View.VISIBLE);
				}
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		
		
		
		
		/**
		 * A method than can be cept by the user for launch an action when the actual slide is publish
		 */
		public void updateCurrentSlide()
		{
			
		}
		
		
		
		
		/**
		 * A method than can be cept by the user for update the current annotations
		 * @param refreshAll true if all annotations must be refreshed
		 */
		public void updateAnnotations(boolean refreshAll)
		{
			
		}
		
		
		/**
		 * A method than can be cept by the user for launch an action on update of the slide panel
		 */
		protected void updateSlideViewRight()
		{
			
		}
		
		
		/**
		 * A method than can be cept by the user for update the slide thumbnails.<br>
		 * This method is call when a slide thumbnail has been updated
		 * @param openSlideList true if the slide list can be opened
		 */
		protected void slideThumbnailUpdated(boolean openSlideList)
		{
			
		}
		
		
		
		
		/**
		 * A method than can be cept by the user for launch an action on start of the application sharing
		 */
		public void startAppShare()
		{
			
		}
		
		
		
		/**
		 * A method than can be cept by the user for launch an action on stop of the application sharing
		 */
		public void stopAppShare()
		{
			
		}
		
		
		
		/**
		 * A method than can be cept by the user for update the data of the application sharing
		 * @param appShare the current application data to update
		 */
		public void updateAppShare(ANWAppShareData appShare)
		{
			
		}
		
		
		/**
		 * A method than can be cept by the user for launch an action when the cursor update is received.<br> 
		 * @param cursorMovement an data model that contain the movement of the cursor
		 */
		protected void updateCursor(ANWCursorMovement cursorMovement)
		{
			
		}
		
		
		/**
		 * A method than can be cept by the user for launch an action on hide all header 
		 */
		protected void closeActionsViews()
		{
			
		}
		
		
		/**
		 * A method than can be cept by the user for launch an action to close the current participant panel 
		 */
		protected void closeParticipantView()
		{
			
		}
	
		
		/**
		 * A method than can be cept by the user for launch an action to close the current participant panel 
		 */
		protected void closeParticipantView(String userID)
		{
			
		}
		
		
		
		/**
		 * A method for initial set up of the screen.<br> 
		 * @see ANWMainActivity#initScreenAttendees()
		 * @see ANWMainActivity#initScreenChat()
		 * @see ANWMainActivity#updateConferenceControls()
		 * @see ANWMainActivity#setScreenAttendees()
		 * @see ANWMainActivity#updateConferenceRights()
		 */
		protected void initScreen()
		{
			((TextView)findViewById(R.id.tab_bar_textview_attendees)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			((TextView)findViewById(R.id.tab_bar_textview_web_meeting)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			((TextView)findViewById(R.id.tab_bar_textview_chat)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			
			// The adapters are built first, then the controls and rights are applied, and the
			// attendees panel is shown last. This must run after a content view holding these ids
			// is set.
			initScreenAttendees();
			initScreenChat();
			updateConferenceControls();
			updateConferenceRights();
			setScreenAttendees();
			
			// This runs after updateConferenceRights, so on phones the upload button stays hidden
			// even if the rights just showed it. The view may be absent from a layout, hence the
			// null check.
			if(!ANWCompatibilityActivity.isTablet && findViewById(R.id.top_bar_upload) != null)
				findViewById(R.id.top_bar_upload).setVisibility(View.GONE);
		}
		
		

		
		/**
		 * Call the {@link ANWBackgroundManager#getInstance} to start timer of background task.
		 * @see ANWBackgroundManager
		 */
		@Override
		protected void onPause()
		{
			super.onPause();
			ANWDebug.log(TAG, "On pause start timer");
			// Started when the activity leaves the foreground and stopped by onResume.
			ANWBackgroundManager.getInstance.startTimerBackground();
		}
		
		
		
		/**
		 * Call the {@link ANWBackgroundManager#getInstance} to stop timer of background task.
		 * @see ANWBackgroundManager
		 */
		@Override
		protected void onResume()
		{
			super.onResume();
			ANWDebug.log(TAG, "On resume stop timer");
			ANWBackgroundManager.getInstance.stopTimerBackground();			
		}
		
		
		
		
		
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			// The listener is unregistered before the shared model and controller are cleaned, so
			// no later callback posts to this activity's handler.
			ANWController.getInstance().removeOrdersListener(listener);
			
			ANWDebug.log(TAG, "Clean model");
			ANWConference.getInstance().cleanInstance();
			ANWController.getInstance().cleanInstance();
			
			// The timer is stopped here too, because onPause started it and no onResume follows a
			// destroy.
			ANWBackgroundManager.getInstance.cancelNotification();
			ANWBackgroundManager.getInstance.stopTimerBackground();
		}
		

		
		
		
		
		
		/**
		 * Call the disconnect from the controler.
		 * @param disconnectAll if all participant need to be disconnect
		 * @see com.lanrotor.anywhere.controller.ANWController#userControlsDisconnect(String)
		 * @see com.lanrotor.anywhere.model.ANWConference#getMyWebUserID()
		 */
		protected final void disconnectUser(boolean disconnectAll)
		{
			// "*" targets every participant; otherwise only this user's web id is disconnected.
			if(disconnectAll)
				ANWController.getInstance().userControlsDisconnect("*");
			else
				ANWController.getInstance().userControlsDisconnect(ANWConference.getInstance().getMyWebUserID());
				
			// The activity is not finished by this method.
			ANWDebug.log(TAG, "Finish main activity");
		}
		
		
		
		
		
		
		
		/**
		 * The basic close of activity.<br>
		 * Finish the current activity and launch the login activity. 
		 */
		protected void closeActivity()
		{		
			// finish() only schedules the close, so this context can still start the login screen.
			finish();
			ANWCompatibilityActivity.startLoginIntent(this);
		}
		
		
		
		
		
		/**
		 * A callback on click on head bar<br> 
		 * The call to controller for hide the actions view
		 * @param view the button that is clicked
		 * @see com.lanrotor.anywhere.controller.ANWController#closeActionsViews()
		 */
		public final void onClickHeadBar(View view)
		{
			ANWController.getInstance().closeActionsViews();
		}
		
		
		
		
		
		
		/**
		 * The call of audio controls to perform an audio action.<br>
		 * In this method all audio commands are treat ( lock,mute,hold,record )<br>
		 * User must be a moderator and, except for the lock, exist audio user on list to use this features<br>
		 * <ul>
		 * <li>Lock/Unlock the conference</li>
		 * <li>Mute/Unmute all participants</li>
		 * <li>Hold/Unhold all participants</li>
		 * <li>Start/Stop recording</li>
		 * </ul>
		 * @param view the button that is clicked
		 * @see com.lanrotor.anywhere.controller.ANWController#audioControlsLockConference(boolean)
		 * @see com.lanrotor.anywhere.controller.ANWController#audioControlsMute(String, boolean)
		 * @see com.lanrotor.anywhere.controller.ANWController#audioControlsHold(String, boolean)
		 * @see com.lanrotor.anywhere.model.ANWConference#getInstance()
		 * @see com.lanrotor.anywhere.model.ANWConference#userIsModerator()
		 * @see com.lanrotor.anywhere.model.ANWConference#audioUsersConnected()
		 * @see com.lanrotor.anywhere.model.ANWConference#getRecordingState()
		 * @see com.lanrotor.anywhere.model.ANWConference#isMuteState()
		 * @see com.lanrotor.anywhere.model.ANWConference#isHoldState()
		 * @see com.lanrotor.anywhere.model.ANWConference#isLockState()
		 */
		public final void onClickActionBar(View view)
		{
			try
			{
				ANWConference conference = ANWConference.getInstance();
				ANWController controller = ANWController.getInstance();
				
				ANWDebug.log(TAG, "Click on action bar");
				
				// The checks run in order: moderator first, then connected audio users. The lock
				// button is exempt from the audio-user check, so a moderator can lock with no
				// audio users.
				if(!conference.userIsModerator())
					controller.showMessage(this, R.string.available_only_moderator);
				else if((view.getId() != R.id.action_bar_lock_layout) && !conference.audioUsersConnected())
					controller.showMessage(this, R.string.no_audio_users);
				else
					switch(view.getId())
					{
						case R.id.action_bar_lock_layout:
						{
							// Each action sends the negation of the current model state. The model
							// is not changed here; the button images follow only when the model's
							// state changes and the matching order reaches the handler.
							ANWDebug.log(TAG, "Lock conference: " + !conference.isLockState());
							controller.audioControlsLockConference(!conference.isLockState());
							break;
						}
						case R.id.action_bar_mute_all_layout:
						{
							ANWDebug.log(TAG, "Mute conference: " + !conference.isMuteState());
							controller.audioControlsMute("*", !conference.isMuteState());
							break;
						}
						case R.id.action_bar_hold_all_layout:
						{
							ANWDebug.log(TAG, "Hold conference: " + !conference.isHoldState());
							controller.audioControlsHold("*", !conference.isHoldState());
							break;
						}
						case R.id.action_bar_rec_layout:
						{
							// Recording state 0 starts recording, and any other state stops it.
							// For example, paused (2) sends false.
							ANWDebug.log(TAG, "Record conference: " + (conference.getRecordingState() == 0));
							controller.audioControlsRecordConference((conference.getRecordingState() == 0));
							break;
						}
					}
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
	
		
		
		
		
		
		/**
		 * Call the correct method to show the content respect to click actions.<br>
		 * <li>Click on "tab_bar_layout_attendees" show the participants list
		 * <li>Click on "tab_bar_layout_web_meeting" launch the application sharing
		 * <li>Click on "tab_bar_layout_chat" show the chat list
		 * <br>
		 * @param view the view to set up
		 * @see ANWMainActivity#setScreenAttendees()
		 * @see ANWMainActivity#setScreenChat()
		 * @see com.lanrotor.anywhere.controller.ANWController#switchConsole(boolean)
		 */
		public final void onClickTabBar(View view)
		{
			try
			{
				ANWDebug.log(TAG, "Click on tab bar");
				
				switch(view.getId())
				{
					case R.id.tab_bar_layout_attendees:
					{
						ANWDebug.log(TAG, "Show participant panel");
						// cleanTabBar resets both tab indicators; the chosen tab is then
						// re-enabled.
						closeActionsViews();
						cleanTabBar();
						findViewById(R.id.tab_bar_view_selected_attendees).setVisibility(View.VISIBLE);
						TextView tv = ((TextView)findViewById(R.id.tab_bar_textview_attendees));
						tv.setEnabled(true);
						tv.setTextColor(getResources().getColor(R.color.color_tab_bar_text));
						setScreenAttendees();
						break;
					}
					case R.id.tab_bar_layout_web_meeting:
					{
						ANWDebug.log(TAG, "Show application sharing");
						// The web meeting tab leaves the attendees and chat selection unchanged;
						// launchAppShare only recolours its label.
						ANWController.getInstance().switchConsole(true);
						launchAppShare(true);
						break;
					}
					case R.id.tab_bar_layout_chat:
					{
						ANWDebug.log(TAG, "Show chat panel");
						closeActionsViews();
						cleanTabBar();
						findViewById(R.id.tab_bar_view_selected_chat).setVisibility(View.VISIBLE);
						TextView tv = ((TextView)findViewById(R.id.tab_bar_textview_chat));
						tv.setEnabled(true);
						tv.setTextColor(getResources().getColor(R.color.color_tab_bar_text));
						// This hides the new-message badge shown by updateChatListModel.
						findViewById(R.id.tab_bar_textview_chat_new).setVisibility(View.GONE);
						setScreenChat();
						break;
					}
				}
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		
		
		/**
		 * Desactive the tab.<br>
		 * All tab are set to inactive state.<br> 
		 */
		private final void cleanTabBar()
		{
			findViewById(R.id.tab_bar_view_selected_attendees).setVisibility(View.INVISIBLE);
			findViewById(R.id.tab_bar_view_selected_chat).setVisibility(View.INVISIBLE);
			
			findViewById(R.id.tab_bar_textview_attendees).setEnabled(false);
			findViewById(R.id.tab_bar_textview_chat).setEnabled(false);			
		}
		
		
		
		
		
		
		/**
		 * Init the participants list.<br>
		 * Create the participants list.<br>
		 * Create the participants adapter.<br>
		 * Assign the adapter and item click callback to participants list.<br>
		 * @see ANWMainActivity#clickOnAttendees(String)
		 * @see ANWParticipantAdapter
		 * 
		 */
		private void initScreenAttendees()
		{
			try
			{
				final ANWConference conference = ANWConference.getInstance();
				final ANWController controller = ANWController.getInstance();
				
				participantsAdapter = new ANWParticipantAdapter(getApplicationContext(), conference.getMyWebUserID(), false);
				
				ListView participantsList = (ListView)findViewById(R.id.attendees_participant_list);
				participantsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
					{
						// Non-moderators may act only on their own row; others get a message and
						// the actions view closes. The own web user id must be non-null here.
						if(!conference.userIsModerator() && !conference.getMyWebUserID().equals(participantsAdapter.getItem(position).getUserID()))
						{
							controller.showMessage(ANWMainActivity.this, R.string.available_only_moderator);
							controller.closeActionsViews();
						}
						else
							clickOnAttendees(participantsAdapter.getItem(position).getUserID());
					}
				});
				
				participantsList.setAdapter(participantsAdapter);
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		
		
		
		/**
		 * Configure the content of the main bottom bar.<BR>
		 * Show the participants list.<BR>
		 * Hide the chat list.<BR>
		 */
		private void setScreenAttendees()
		{
			findViewById(R.id.attendees_participant_list).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_list_panel).setVisibility(View.GONE);
		}
		
		
		
		

		
		/**
		 * Init the chat list.<br>
		 * Prepare the current user list and add an item for open a privileged chat.
		 * Create action on click for each item.
		 * <ul>
		 * <li>Item has user id open the chat with this user
		 * <li>Item empty id open the public chat 
		 * <li>Last item open a dialog for launch a privileged chat
		 * </ul>
		 * @see ANWMainActivity#chatAllowed(boolean)
		 */
		private void initScreenChat()
		{
			chatListAdapter = new ANWChatListAdapter(this);
			
			ListView chatList = (ListView)findViewById(R.id.chat_list);
			
			final Handler handlerRefresh = new Handler()
			{
				public void handleMessage(Message message)
				{
					chatListAdapter.notifyDataSetChanged();
				}
			};
			
			chatList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ANWChat chat = chatListAdapter.getItem(position);

					String userID = chat.getUserID();
					// An empty user id marks the public chat. A null id does not equal "" and so
					// takes the private branch.
					if("".equals(userID))
						clickOnPublicChat();
					else
						clickOnPrivateChat(userID, chat.recipientId(), chat.recipient2Id(), chat.isToModerators(), chat.isToPresenters());
					
					// The adapter refresh is posted, 123 ms later, instead of run inside the
					// click, so it happens after the click hooks have returned.
					handlerRefresh.sendEmptyMessageDelayed(0,123);
				}
			});
			
			LayoutInflater mInflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View footerView =  mInflater.inflate(R.layout.chat_list_row, null, false);
			footerView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(chatAllowed(false))
					{
						Intent dialogIntent = new Intent(ANWMainActivity.this, ANWPopupActivity.class);
						// The "EDI" extra selects the popup dialog, and the same id is the request
						// code that onActivityResult switches on.
						dialogIntent.putExtra("EDI", R.id.dialog_open_private_chat);
						startActivityForResult(dialogIntent, R.id.dialog_open_private_chat);					
					}
					else
					{
						Toast toast = Toast.makeText(getApplicationContext(), R.string.chat_panel_privatechatnotallowed, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
						toast.show();
					}
				}
			});

			TextView tv = (TextView)footerView.findViewById(R.id.chat_row_text);
			ImageView iv = (ImageView)footerView.findViewById(R.id.chat_row_avatar);
			tv.setText(R.string.chat_list_invite_chat);
			iv.setImageResource(R.drawable.chat_invite);
			
			// The footer is added before setAdapter at the bottom of this method; on older
			// platform versions, adding a footer after the adapter is set throws.
			chatList.addFooterView(footerView);
			
			// The model is filled before the adapter is attached, so the list shows current chats
			// on first layout.
			chatListAdapter.updateChatListModel(ANWConference.getInstance().getChatList());
			
			chatList.setAdapter(chatListAdapter);
		}
		
		
		
		
		
		/**
		 * Check if the chat can be open.<br>
		 * Moderators and presenters can always chat, a simple participant depends on the meeting chat rights.
		 * @param public_chat true to check the public chat, false to check the private chats
		 * @return true if the chat can be open
		 */
		private boolean chatAllowed(boolean public_chat)
		{
			// This defaults to allowed, and stays allowed when the own user id is null or empty,
			// since no rights are checked then. Any exception, such as missing chat rights, gives
			// false.
			boolean chat_allowed = true;
			
			try
			{
				ANWConference conference = ANWConference.getInstance();
				String userID = conference.getMyWebUserID();
				ANWChatRights chatRights = conference.getMeetingChatRights();
				if((userID != null) && (userID.length() > 0))
				{
					boolean i_am_participant = true;
					ANWUser user = conference.getUser(userID, false);
					//if we are not found among attendees
					//then we consider we are a non-presenter non-moderator
					if((null != user) && (user.isModerator() || user.isPresenter()))
					{
						i_am_participant = false;
					}
					
					if(public_chat)
					{
						// Moderators and presenters may always use public chat; a plain
						// participant needs the meeting right.
						chat_allowed = (!i_am_participant || chatRights.isPublicChatAllowed());
					}
					else
					{
						// A plain participant with private chat disabled may still open the
						// private chat dialog when chat to moderators or to presenters is allowed.
						// For example, with private chat off and moderators allowed, the result is
						// true.
						if(i_am_participant && !chatRights.isPrivateChatAllowed())
							chat_allowed = chatRights.isChatToModeratorsAllowed() || chatRights.isChatToPresentersAllowed();
					}
				}
			}
			catch(Exception e)
			{
				ANWDebug.log(TAG, e.toString(), ANWDebug.eSeverityType.WARN);
				chat_allowed = false;
			}
			
			return chat_allowed;
		}
		
		
		
		
		
		
		/**
		 * Configure the content of the main bottom bar.<BR>
		 * Hide the participants list.<BR>
		 * Show the chat list.<BR>
		 */
		private void setScreenChat()
		{
			findViewById(R.id.attendees_participant_list).setVisibility(View.GONE);
			findViewById(R.id.chat_list_panel).setVisibility(View.VISIBLE);
		}
		

		
		
		
		
		
			

		
		
		
		/**
		 * Depending on user status, hide the dial button.<br> 
		 * When the current conference is an audio conference, show the dial button on the header menu.<br>
		 * If the user is already paired , the dial button is removed and the dial dialog is closed.
		 * @see com.lanrotor.anywhere.model.ANWConference#isAudioConference()
		 * @see com.lanrotor.anywhere.model.ANWConference#amIPaired()
		 */
		protected void updateDialTopBarButton()
		{
			try
			{
				View v = findViewById(R.id.top_bar_dial);
				// Visibility is only touched for audio conferences; otherwise the button keeps
				// what updateConferenceRights set.
				if((ANWConference.getInstance().isAudioConference())) 
					v.setVisibility((ANWConference.getInstance().amIPaired())?View.GONE:View.VISIBLE);
					
				// This closes the reach-audio dialog started with dialFromAnotherPhone, from
				// onClickTopBar or showJoinCall, once the user is paired.
				if(ANWConference.getInstance().amIPaired())
					finishActivity(dialFromAnotherPhone);
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		
		/**
		 * Update the participant list model from the conference.<BR>
		 * @param userID the user id to update
		 * @see com.lanrotor.anywhere.model.ANWConference#getParticipantsList()
		 */
		protected void updateParticipantsModel(String userID)
		{
			ANWDebug.log(TAG, "Update participant model");
			participantsAdapter.setParticipantModel(ANWConference.getInstance().getParticipantsList());
		}
		
		
		
		
		
		/**
		 * Launch a refresh of the participant list
		 * @param tabBarIsVisible the visibility given to the participant adapter
		 * @see com.lanrotor.anywhere.model.ANWConference#getParticipantsList()
		 */
		public final void refreshParticipantList(boolean tabBarIsVisible)
		{
			participantsAdapter.setAllVisible(tabBarIsVisible);
			participantsAdapter.setParticipantModel(ANWConference.getInstance().getParticipantsList());
		}

		
		
		
		
		
		
		/**
		 * Update the chat list model and inform user that a new chat is received.
		 * @param tick true to tick the chat tab
		 * @see com.lanrotor.anywhere.util.ANWUtil#playSound(android.content.Context)
		 * @see com.lanrotor.anywhere.model.ANWConference#getChatList()
		 * @see ANWMainActivity#updateChatPanel()
		 */
		@TargetApi(Build.VERSION_CODES.FROYO)
		private void updateChatListModel(boolean tick)
		{
			try
			{
				ANWDebug.log(TAG, "Update chat list model");
				
				chatListAdapter.updateChatListModel(ANWConference.getInstance().getChatList());
				
				View selectedChat = findViewById(R.id.tab_bar_view_selected_chat);
				TextView textChat = ((TextView)findViewById(R.id.tab_bar_textview_chat));
				TextView textChatNew = ((TextView)findViewById(R.id.tab_bar_textview_chat_new));
				
				if(tick)
				{
					// The sound plays only for updates that tick the chat tab.
					ANWUtil.playSound(getBaseContext());
					// The chat tab blinks and gets the new badge only when it is not the selected
					// tab.
					boolean mustBlink = (selectedChat.getVisibility() != View.VISIBLE);
					ANWUtil.tick(ANWMainActivity.this, textChat, mustBlink);				
					if(mustBlink)
						textChatNew.setVisibility(View.VISIBLE);
				}
				
				updateChatPanel();
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		
		/**
		 * Manage the back button.<BR>
		 * If the back button is pressed ask if the speaker want to disconnect.
		 * @param keyCode the pressed key
		 * @param event the key event
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			boolean handled;
			
			// Back never reaches super, so it never closes the activity directly; it opens the
			// exit confirmation instead.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				askForExit();
				handled = true;
			}
			else
				handled = super.onKeyDown(keyCode, event);
			
			return handled;
		}
		
		
		/**
		 * Ask the user if he want's to exit.<br>
		 */
		protected final void askForExit()
		{
			Intent dialogIntent = new Intent(this, ANWPopupActivity.class);
			dialogIntent.putExtra("EDI", R.id.dialog_confirm_exit);
			startActivityForResult(dialogIntent, R.id.dialog_confirm_exit);
		}
		
		
		
		/**
		 * Catch the result of the dialogs.<BR>
		 * Disconnect, open the private chat, update the user name or upload the chosen content. 
		 * @param requestCode the code of the activity
		 * @param resultCode the return code
		 * @param data the information
		 * @see ANWMainActivity#disconnectUser(boolean)
		 * @see ANWMainActivity#clickOnPrivateChat(String, String, String, boolean, boolean)
		 * @see com.lanrotor.anywhere.model.ANWConference#getChat(String, String, String, boolean, boolean, boolean)
		 * @see ANWMainActivity#updateChatListModel(boolean)
		 * @see com.lanrotor.anywhere.model.ANWConference#getInstance()
		 * @see ANWMainActivity#getRealPathFromURI(Uri)
		 * @see com.lanrotor.anywhere.util.ANWUtil#isEmpty(String)
		 * @see com.lanrotor.anywhere.controller.ANWController#uploadData(android.content.Context, String)
		 * @see com.lanrotor.anywhere.controller.ANWController#getInstance()
		 */
		@Override 
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			try
			{
				ANWDebug.log(TAG, "On activity result");
				switch(requestCode)
				{
					case R.id.dialog_confirm_exit:
					{
						if(resultCode == Activity.RESULT_OK)
						{
							ANWDebug.log(TAG, "Disconnecting");
							// The dialog returns its choice in the intent action: "1" disconnects
							// everyone, anything else only this user. RESULT_OK must come with a
							// non-null action.
							disconnectUser(data.getAction().equals("1"));
						}
						break;
					}
					case R.id.dialog_update_username:
					{
						if(resultCode == Activity.RESULT_OK)
						{
							ANWDebug.log(TAG, "Update username: " + data.getAction());
							updateUserName(data.getAction());
						}
						break;
					}
					case R.id.dialog_open_private_chat:
					{
						if(resultCode == Activity.RESULT_OK)
						{
							ANWDebug.log(TAG, "Open private chat");
							String userID = data.getAction();
							
							ANWDebug.log(TAG, "Result user id: " + userID);
							ANWChat chat = ANWConference.getInstance().getChat(userID, userID, null, true, false, false);
							// The list is refreshed without ticking the tab, so the newly opened
							// chat appears.
							updateChatListModel(false);
							clickOnPrivateChat(userID, chat.recipientId(), chat.recipient2Id(), chat.isToModerators(), chat.isToPresenters());
						}
						break;
					}
					case R.id.getContentToUpload:
					{
			      if(resultCode == Activity.RESULT_OK)
			      {
			      	ANWDebug.log(TAG, "Upload content");
			      	// An empty path from the media query falls back to the URI's own path.
			      	String path = getRealPathFromURI(data.getData());
			      	
			      	if(ANWUtil.isEmpty(path))
			      		path = data.getData().getPath();
			      	
			      	ANWController.getInstance().uploadData(this, path);
		      	}
					}
				}
				// Requests with dialFromAnotherPhone or recordingPrompt match no case and reach
				// only super.
				super.onActivityResult(requestCode, resultCode, data);
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		/**
		 * Resolve the file path of a content uri, or an empty string if it can't be read.
		 */
		public String getRealPathFromURI(Uri contentUri)
		{
			String path;
			Cursor cursor = null;
			
		  try
		  {
		    // This reads the first row of the MediaStore DATA column. A null cursor, a missing
		    // column or no row ends in the catch, which returns "".
		    String[] proj = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(contentUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
				path = "";
			}
			finally
			{
				if(cursor != null)
					cursor.close();
			}
			
			return path;
		}
		
		
		
		
		
		/**
		 * Highlight the web meeting tab when the application sharing is launched.
		 * @param lockToAppShare true if the view can be unlocked
		 */
		protected void launchAppShare(boolean lockToAppShare)
		{
			TextView tv = ((TextView)findViewById(R.id.tab_bar_textview_web_meeting));
			tv.setTextColor(getResources().getColor(R.color.color_tab_bar_text));
		}
		
		
		
		
		/**
		 * Check the top button action.<br>
		 * Disconnect the user and close activity.<br>
		 * Display the conference details.<br>
		 * Display the new participant view from invite another attendee.<br>
		 * Launch the upload dialog where the user can choose the media..<br>
		 * Display the dialog to reach the audio conference.<br>
		 * @param view the current view will be clicked
		 * @see ANWMainActivity#askForExit()
		 */
		public final void onClickTopBar(View view)
		{
			try
			{
				ANWDebug.log(TAG, "Click on top bar");
				switch(view.getId())
				{
					case R.id.top_bar_exit:
					{
						ANWDebug.log(TAG, "Disconnect");
						askForExit();
						break;
					}
					case R.id.top_bar_conference:
					{
						ANWDebug.log(TAG, "Conference rights");
						// The conference and invite dialogs are started without a request code, so
						// no result returns.
						Intent dialogIntent = new Intent(getApplicationContext(), ANWPopupActivity.class);
						dialogIntent.putExtra("EDI", R.id.dialog_conference);
						startActivity(dialogIntent);
						break;
					}
					case R.id.top_bar_new_participant:
					{
						ANWDebug.log(TAG, "Invite participant");
						Intent dialogIntent = new Intent(getApplicationContext(), ANWPopupActivity.class);
						dialogIntent.putExtra("EDI", R.id.dialog_invite_an_attendee);
						startActivity(dialogIntent);
						break;
					}
					case R.id.top_bar_upload:
					{
						try
						{
							ANWDebug.log(TAG, "Upload document");
				    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			      intent.addCategory(Intent.CATEGORY_OPENABLE);
			      intent.setType("*/*");
			      startActivityForResult(intent, R.id.getContentToUpload);
			    }
		      catch(ActivityNotFoundException e)
		      {
		      	ANWController.getInstance().showMessage(this, R.string.no_activity_for_upload);
		      }
					
						break;
					}
					case R.id.top_bar_dial:
					{
						ANWDebug.log(TAG, "Call button");
						Intent dialogIntent = new Intent(getApplicationContext(), ANWPopupActivity.class);
						dialogIntent.putExtra("EDI", R.id.dialog_reach_audio_conf);
						// This is started with dialFromAnotherPhone so updateDialTopBarButton can
						// close it once paired.
						startActivityForResult(dialogIntent, dialFromAnotherPhone);
						break;
					}
				}
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		
		/**
		 * Check the controls visibility.<br>
		 * Check the rights and select correct view to be print.<br>
		 * @see com.lanrotor.anywhere.model.ANWConference#getInstance()
		 * @see com.lanrotor.anywhere.model.ANWConference#getRecordingState()
		 * @see com.lanrotor.anywhere.model.ANWConference#getRecordingType()
		 * @see ANWMainActivity#updateRecordingState(int, int)
		 */
		protected final void updateConferenceControls()
		{
			try
			{
				boolean buttonIsEnable = false;
				
				//At startup, at this step, we may not have enough information allowing as to set up buttons states
				//Especially, we may not clearly state if
				// a) there are audio users (ie the pin was correctly joined), and
				// b) the user is a moderator 
				//So, we first check those 2 conditions.
				ANWConference conference = ANWConference.getInstance();
				if(conference.userIsModerator() && conference.audioUsersConnected())
					buttonIsEnable = true;
					
				if(!buttonIsEnable)
				{
					// A layout may hold either action bar id, so each is null-checked.
					if(findViewById(R.id.main_tb_layout_actionbar) != null)
						findViewById(R.id.main_tb_layout_actionbar).setVisibility(View.GONE);
					if(findViewById(R.id.main_layout_actionbar) != null)
						findViewById(R.id.main_layout_actionbar).setVisibility(View.GONE);
				}
				else
				{
					if(findViewById(R.id.main_tb_layout_actionbar) != null)
						findViewById(R.id.main_tb_layout_actionbar).setVisibility(View.VISIBLE);
					if(findViewById(R.id.main_layout_actionbar) != null)
						findViewById(R.id.main_layout_actionbar).setVisibility(View.VISIBLE);
					// The button states are refreshed only when enabled; when disabled, the bar is
					// hidden and the images keep their last state.
					updateAudioLockedState();
					updateAudioMutedState(buttonIsEnable);
					updateAudioOnHoldState(buttonIsEnable);
					// This passes the model's own current state, so the previous and new values
					// are equal and no paused or resumed message is shown. For example, 1 and 1
					// shows nothing.
					updateRecordingState(conference.getRecordingState(), conference.getRecordingType());
				}
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}

		
		
		
		/**
		 * Update the recording button state.<br>
		 * @param recordState the new recording state
		 * @param recordType the recoding type
		 * @see com.lanrotor.anywhere.model.ANWConference#userIsModerator()
		 * @see com.lanrotor.anywhere.model.ANWConference#audioUsersConnected()
		 * @see com.lanrotor.anywhere.controller.ANWController#showMessage(android.content.Context, int)
		 */
		private void updateRecordingState(int recordState, int recordType)
		{
			try
			{
				ANWConference conference = ANWConference.getInstance();
				ANWController controller = ANWController.getInstance();
				boolean buttonIsEnable = (conference.userIsModerator() && conference.audioUsersConnected());
				if(buttonIsEnable)
				{
					ImageView iv = (ImageView)findViewById(R.id.action_bar_rec_image);
					
					iv.setImageResource(R.drawable.conference_rec);
					findViewById(R.id.action_bar_rec_layout).setSelected((recordState != 0));
					
					
					// This compares the model's previous state with the incoming one, so it must
					// run before the model is overwritten at the end of this method. State 1 to 2
					// reports a pause, and 2 to 1 reports a resume; other transitions show no
					// message.
					if(conference.getRecordingState() == 1 && recordState == 2)
						controller.showMessage(getBaseContext(), R.string.recording_paused);
					if(conference.getRecordingState() == 2 && recordState == 1)
						controller.showMessage(getBaseContext(), R.string.recording_resumed);
					
				}
				else
				{
					findViewById(R.id.action_bar_rec_layout).setSelected(false);
					
					ImageView iv = (ImageView)findViewById(R.id.action_bar_rec_image);
					iv.setImageResource(R.drawable.conference_rec_disable);
				}
					
				// The model is updated even when the button is disabled, so the next call compares
				// against the real previous state.
				conference.setRecordingState(recordState);
				conference.setRecordingType(recordType);
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		private void updateUploadProgress(int progress)
		{
		}
		
		
		
		
		
		/**
		 * Update the view depending on the conference mute state.<br> 
		 * @param buttonIsEnable if the button can be enabled
		 * @see com.lanrotor.anywhere.model.ANWConference#getInstance()
		 * @see com.lanrotor.anywhere.model.ANWConference#isMuteState()
		 */
		private void updateAudioMutedState(boolean buttonIsEnable)
		{
			findViewById(R.id.action_bar_mute_all_layout).setSelected(ANWConference.getInstance().isMuteState());
			
			ImageView iv = (ImageView)findViewById(R.id.action_bar_mute_image);
			iv.setImageResource((buttonIsEnable?R.drawable.conference_mute_all:R.drawable.conference_mute_all_disable));
		}
		
		
		/**
		 * Update the view of hold button<br>
		 * @param buttonIsEnable if the button can be enabled
		 * @see com.lanrotor.anywhere.model.ANWConference#getInstance()
		 * @see com.lanrotor.anywhere.model.ANWConference#isHoldState()
		 */
		private void updateAudioOnHoldState(boolean buttonIsEnable)
		{
			findViewById(R.id.action_bar_hold_all_layout).setSelected(ANWConference.getInstance().isHoldState());
			
			ImageView iv = (ImageView)findViewById(R.id.action_bar_hold_all_image);
			iv.setImageResource((buttonIsEnable?R.drawable.conference_hold_all:R.drawable.conference_hold_all_disable));
		}
			
		
		
		/**
		 * If the user is a moderator and audio users exist 
		 * the lock button can be available, otherwise 
		 * the button is in disable state.
		 * @see com.lanrotor.anywhere.model.ANWConference#getInstance()
		 * @see com.lanrotor.anywhere.model.ANWConference#userIsModerator()
		 * @see com.lanrotor.anywhere.model.ANWConference#audioUsersConnected()
		 * @see com.lanrotor.anywhere.model.ANWConference#isLockState()
		 */
		private void updateAudioLockedState()
		{
			try
			{
				LinearLayout lockbutton = (LinearLayout)findViewById(R.id.action_bar_lock_layout);
				lockbutton.setSelected(ANWConference.getInstance().isLockState());
				
				boolean iBool = (ANWConference.getInstance().userIsModerator() && ANWConference.getInstance().audioUsersConnected());
				final ImageView iv = (ImageView)findViewById(R.id.action_bar_lock_image);
				iv.setImageResource(iBool?R.drawable.conference_lock:R.drawable.conference_lock_disable);
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		
		
		
		/**
		 * Tick the participant tab.<br>
		 * The tab blinks only if the participant tab is not selected.
		 */
		private void blinkAttendeesTab()
		{
			try
			{
				View selectedPart = findViewById(R.id.tab_bar_view_selected_attendees);
				// The attendees tab blinks only when it is not the selected tab.
				boolean mustBlink = (selectedPart.getVisibility() != View.VISIBLE);
				
				ANWUtil.tick(ANWMainActivity.this, ((TextView)findViewById(R.id.tab_bar_textview_attendees)), mustBlink);
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}

		
		
		
		private void blinkWebMeetingTab()
		{
			ANWUtil.tick(ANWMainActivity.this, ((TextView)findViewById(R.id.tab_bar_textview_web_meeting)), true);
		}
		
		
		
		
		
		
		
		
		
		
		/**
		 * If this method is call the session is closed on distant host, the conference is ended.<br>
		 * The user need's to join the conference again.<br>
		 */
		private void closeSession()
		{
			try
			{
				ANWDebug.log(TAG, "Session closed on close popup");

				// The message is shown before closeActivity, which finishes and opens the login
				// screen.
				ANWController.getInstance().showMessage(ANWMainActivity.this, R.string.session_close);
				closeActivity();
			}
			catch(Exception ex)
			{
				ANWDebug.log(TAG, ex);
			}
		}
		
		
		
		/**
		 * A handler for main view 
		 */
		private class ANWMainHandler extends Handler
		{
			/**
			 * Launch the event that is receive by the model.
			 */
			@Override
			public void handleMessage(Message msg)
			{
				// Dispatches model events to view updates on the UI thread. msg.obj and arg1/arg2
				// carry the values set by the matching listener callback.
				switch(msg.what)
				{
					case R.id.audioMuted: 
					{
						updateAudioMutedState(ANWConference.getInstance().userIsModerator()&&ANWConference.getInstance().audioUsersConnected());
						break;
					}
					case R.id.audioOnHold:
					{
						updateAudioOnHoldState(ANWConference.getInstance().userIsModerator()&&ANWConference.getInstance().audioUsersConnected());
						break;
					}
					case R.id.audioLocked:
					{
						updateAudioLockedState();
						break;
					}
					case R.id.currentSlideUpdated: 
					{
						updateCurrentSlide();
						// The welcome page does not blink the web meeting tab.
						if(!ANWConference.getInstance().currentSlideIsTheWelcomePage())
							blinkWebMeetingTab();
						break;
					}
					case R.id.annotationAdded: 
					{
						if(firstAnnotation)
						{
							blinkWebMeetingTab();
							firstAnnotation = false;
						}
						// msg.obj must be a Boolean; annotationAdded sets it by autoboxing
						// refreshAll. Only the first annotation for this activity instance blinks
						// the web meeting tab.
						updateAnnotations(((Boolean)(msg.obj)).booleanValue());
						break;
					}
					case R.id.slideThumbnailUpdated: 
					{
						slideThumbnailUpdated(true);
						break;
					}
					case R.id.annotationDeleted:
					{
						updateAnnotations(true);
						break;
					}
					case R.id.updateCursor:
					{
						updateCursor((ANWCursorMovement)msg.obj);
						break;
					}
					case R.id.appShareStarted:
					{
						blinkWebMeetingTab();
						startAppShare();
						break;
					}
					case R.id.appShareStopped: 
					{
						stopAppShare();
						break;
					}
					case R.id.initOK:
					case R.id.conferenceControlsUpdated:
					{
						// The comparator's own-user id is refreshed on init and on every control
						// update.
						ANWParticipantComparator.COMPARATOR.setMyID(ANWConference.getInstance().getMyWebUserID());
						updateConferenceControls();
						break;
					}
					case R.id.iuOrderReceived:
					case R.id.userMerged:
					{
						updateParticipantsModel((String)msg.obj);
						updateChatListModel(false);
						updateDialTopBarButton();
						break;
					}
					case R.id.ruOrderReceived:
					{
						blinkAttendeesTab();
						updateParticipantsModel((String)msg.obj);
						updateDialTopBarButton();
						break;
					}
					case R.id.updateSlideViewRight:
					{
						updateSlideViewRight();
						break;
					}
					case R.id.recordingStateUpdated:
					{
						updateRecordingState(msg.arg1, msg.arg2);
						break;
					}
					case R.id.closeSession:
					{
						closeSession();
						super.handleMessage(msg);
						break;
					}
					case R.id.chatMessageUpdated: 
					{
						updateChatListModel(true);
						break;
					}
					case R.id.closeActionsViews: 
					{
						closeActionsViews();
						break;
					}
					case R.id.meetingRightsUpdated: 
					{
						updateRights();
						break;
					}
					case R.id.closeParticipantView: 
					{
						// A null user id selects the no-argument overload.
						if(msg.obj != null)
							closeParticipantView((String)msg.obj);
						else
							closeParticipantView();
						break;
					}
					case R.id.uploadProgressUpdated: 
					{
						updateUploadProgress(msg.arg1);
						break;
					}
					case R.id.appShareUpdated: 
					{
						updateAppShare((ANWAppShareData)msg.obj);
						break;
					}
					case R.id.userRoleUpdated:
					{
						userRoleUpdated((String)msg.obj);
						break;
					}
					case R.id.userConnected:
					{
						blinkAttendeesTab();
						break;
					}
					default:
					{
						super.handleMessage(msg);
						break;
					}
				}
			}
		}
		
		
		/**
		 * A listening of orders received by the orders listener.<br>
		 * For treatment of all orders the action is sent by a Handler. 
		 */
		private class ANWMainActivityOrdersListeners implements ANWOrdersListener
		{

			/**
			 * Most callbacks only post a message to handlerGUI, and all view work happens in
			 * ANWMainHandler on the thread that created it. Callbacks left empty ignore that
			 * order.
			 */
			@Override
			public void loginResultConnectedToConference()
			{
				
			}

			@Override
			public void loginResultBadCredentials()
			{
				
			}

			@Override
			public void connexionFailed()
			{
			}

			@Override
			public void loginResultConferenceNotOpened()
			{
				
			}

			@Override
			public void uploadProgress(long progress, Long size)
			{
				Message msg = Message.obtain(handlerGUI, R.id.uploadProgressUpdated);
				// Converts to a percentage rounded to the nearest whole number, since adding 0.5
				// before the int cast rounds non-negative values. For example, 1023 of 2048 bytes
				// gives 49.95 + 0.5 = 50.45, stored as 50; 512 of 2048 gives 25.5, stored as 25.
				msg.arg1 = (int)((((double)progress*100) / ((double)size)) + 0.5);
				handlerGUI.sendMessage(msg);
			}

			@Override
			public void iUOrderReceived(String userID)
			{
				Message msg = Message.obtain(handlerGUI, R.id.iuOrderReceived);
				msg.obj = userID;
				handlerGUI.sendMessage(msg);
			}

			@Override
			public void meetingRightsUpdated(ANWChatRights meetingChat, int webMeetingType, boolean audioCallable)
			{
				handlerGUI.sendEmptyMessage(R.id.meetingRightsUpdated);
			}

			@Override
			public void clearChatMessages()
			{
				
			}

			@Override
			public void audioMuted(boolean muted)
			{
				handlerGUI.sendEmptyMessage(R.id.audioMuted);
			}

			@Override
			public void audioLocked(boolean locked)
			{
				handlerGUI.sendEmptyMessage(R.id.audioLocked);
			}

			@Override
			public void audioOnHold(boolean onHold)
			{
				handlerGUI.sendEmptyMessage(R.id.audioOnHold);
			}
			
			@Override
			public void recordingStateUpdated(int recordingState, int recordingType)
			{
				Message msg = Message.obtain(handlerGUI, R.id.recordingStateUpdated);
				msg.arg1 = recordingState;
				msg.arg2 = recordingType;
				handlerGUI.sendMessage(msg);
			}

			@Override
			public void removeUser(String userID)
			{
				Message msg = Message.obtain(handlerGUI, R.id.ruOrderReceived);
				msg.obj = userID;
				handlerGUI.sendMessage(msg);
			}

			@Override
			public void pairingCodeUpdated(String pairingCode)
			{
				
			}

			@Override
			public void chatMessageUpdated(String from, String content, String recipientId, String recipient2Id, boolean isPrivateMessage, boolean isToModerators, boolean isToPresenters)
			{
				handlerGUI.sendEmptyMessage(R.id.chatMessageUpdated);
			}

			@Override
			public void userMerged(String userID, String audioUserID)
			{
				Message msg = Message.obtain(handlerGUI, R.id.userMerged);
				msg.obj = userID;
				handlerGUI.sendMessage(msg);
			}

			@Override
			public void sessionClosed()
			{
				// Only this callback checks for a null handler before posting.
				if(handlerGUI != null)
					handlerGUI.sendEmptyMessage(R.id.closeSession);
			}

			@Override
			public void currentSlideUpdated()
			{
				handlerGUI.sendEmptyMessage(R.id.currentSlideUpdated);
			}

			@Override
			public void slideThumbnailAdded()
			{
				
			}

			@Override
			public void slideThumbnailUpdated()
			{
				handlerGUI.sendEmptyMessage(R.id.slideThumbnailUpdated);
			}

			@Override
			public void annotationAdded(ANWAnnotation annot, boolean refreshAll)
			{
				Message msg = Message.obtain(handlerGUI, R.id.annotationAdded);
				// refreshAll is autoboxed to the Boolean that the handler unboxes.
				msg.obj = refreshAll;
				handlerGUI.sendMessage(msg);
			}

			@Override
			public void annotationDeleted(String slidePage, String annotationID)
			{
				handlerGUI.sendEmptyMessage(R.id.annotationDeleted);
			}

			@Override
			public void loginResultConnectionProblem()
			{
				
			}

			@Override
			public void appShareStarted()
			{
				handlerGUI.sendEmptyMessage(R.id.appShareStarted);
			}

			@Override
			public void appShareStopped()
			{
				handlerGUI.sendEmptyMessage(R.id.appShareStopped);
			}

			@Override
			public void userIsNowModerator(boolean userIsNowModerator)
			{
				// When the user becomes moderator, the login is stored in private preferences
				// (mode 0). The custom login and password take precedence when both are non-empty.
				if(userIsNowModerator && !ANWUtil.isEmpty(ANWConstant.CONFERENCE))
				{
					SharedPreferences sp = getSharedPreferences("AKD_SP", 0);
					
					if(!ANWUtil.isEmpty(ANWConstant.CUSTOMLOGIN) && !ANWUtil.isEmpty(ANWConstant.CUSTOMPASSWORD))
						sp.edit().putString("AKD_SP_CONF", ANWConstant.CUSTOMLOGIN)
										 .putString("AKD_SP_PIN", ANWConstant.CUSTOMPASSWORD)
										 .putString("AKD_SP_NAME", ANWConstant.NAME)
										 .commit();
					else
						sp.edit().putString("AKD_SP_CONF", ANWConstant.CONFERENCE)
										 .putString("AKD_SP_PIN", ANWConstant.PIN)
										 .putString("AKD_SP_NAME", ANWConstant.NAME)
										 .commit();
				}				
				// This is posted whether or not the user became moderator.
				handlerGUI.sendEmptyMessage(R.id.updateSlideViewRight);
			}

			@Override
			public void loginResultLoginError(String message)
			{
				
			}

			@Override
			public void loginResultWaitModerator(String message)
			{
			}

			@Override
			public void conferenceControlsUpdated()
			{
				handlerGUI.sendEmptyMessage(R.id.conferenceControlsUpdated);
			}

			@Override
			public void showJoinCall()
			{
				try
				{
					Intent dialogIntent = new Intent(getApplicationContext(), ANWPopupActivity.class);
					dialogIntent.putExtra("EDI", R.id.dialog_reach_audio_conf);
					// Unlike most callbacks, this starts the dialog directly instead of posting to
					// handlerGUI.
					startActivityForResult(dialogIntent, dialFromAnotherPhone);
				}
				catch(Exception ex)
				{
					ANWDebug.log(TAG, ex);
				}
			}


			@Override
			public void showRecording()
			{
				Intent dialogIntent = new Intent(getApplicationContext(), ANWPopupActivity.class);
				dialogIntent.putExtra("EDI", R.id.dialog_recording);
				startActivityForResult(dialogIntent, recordingPrompt);
			}


			@Override
			public void userRoleSetted(String userRole)
			{
				Message msg = Message.obtain(handlerGUI, R.id.userRoleUpdated);
				msg.obj = userRole;
				handlerGUI.sendMessage(msg);
				// The messages are queued in this order, so the role is applied before the slide
				// view rights.
				handlerGUI.sendEmptyMessage(R.id.updateSlideViewRight);
			}


			@Override
			public void initOK()
			{
				handlerGUI.sendEmptyMessage(R.id.initOK);
			}


			@Override
			public void userConnected(String userID)
			{
				handlerGUI.sendEmptyMessage(R.id.userConnected);
			}


			@Override
			public void drawCursor(ANWCursorMovement cursorMovement)
			{
				Message msg = Message.obtain(handlerGUI, R.id.updateCursor, cursorMovement);
				handlerGUI.sendMessage(msg);
				ANWDebug.log(TAG, "Draw cursor: "+cursorMovement.getCursorType()+" => "+cursorMovement.getX() + " x " + cursorMovement.getY());
			}


			@Override
			public void appShareUpdated(ANWAppShareData shareView)
			{
				Message msg = Message.obtain(handlerGUI, R.id.appShareUpdated);
				msg.obj = shareView;
				handlerGUI.sendMessage(msg);
				
			}


			@Override
			public void closeActionsViews()
			{
				handlerGUI.sendEmptyMessage(R.id.closeActionsViews);
			}


			@Override
			public void closeParticipantView()
			{
				handlerGUI.sendEmptyMessage(R.id.closeParticipantView);
			}
			
			@Override
			public void closeParticipantView(String userID)
			{
				Message msg = Message.obtain(handlerGUI, R.id.closeParticipantView); 
				msg.obj = userID;
				handlerGUI.sendMessage(msg);
			}

			@Override
			public boolean applicationIsInBackground()
			{
				final ActivityManager am = (ActivityManager)ANWMainActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				final List<ActivityManager.RunningTaskInfo> processInfo = am.getRunningTasks(1);
				
				// An empty task list counts as background. The check is a package prefix, so any
				// top activity whose package starts with this one's counts as foreground.
				if(!processInfo.isEmpty())
				{
					ComponentName component = processInfo.get(0).topActivity;
					if(component.getPackageName().startsWith(ANWMainActivity.this.getPackageName()))
					{
						ANWDebug.log(TAG, "****** application is in background = false");
						return false;
					}
				}
				
				ANWDebug.log(TAG, "****** application is in background = true");
				return true;
			}

			@Override
			public void compatibilityCheckedError(String reason)
			{
				
			}

			@Override
			public void exit()
			{
				// Finishes this screen and opens the login screen.
				closeActivity();
			}
		}
}
