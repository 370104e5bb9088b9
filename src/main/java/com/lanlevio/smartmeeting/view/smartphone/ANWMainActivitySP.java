/*
 * Phone version of the main meeting screen. It offers a menu that picks a file to upload, hides
 * attendee views from participants without list rights, and opens chats, participant popups and
 * app sharing as separate activities. appShareStarted, set by startAppShare and stopAppShare, is
 * passed on to the app share activity. activityInForeground, updated in onPause and onResume,
 * stops rotation from launching app share while this screen is not shown.
 */
package com.lanlevio.smartmeeting.view.smartphone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.view.ANWMainActivity;
import com.lanlevio.smartmeeting.view.ANWPopupActivity;

/**
 * The Main activity for the smartPhone (SP).
 */
public class ANWMainActivitySP extends ANWMainActivity {

	/**
	 * Passed as the "EAPS" extra in launchAppShare so the app share activity knows whether sharing
	 * is already running.
	 */
	private boolean appShareStarted = false;
	private static final String TAG = "ANW_Main_SP";

	private boolean activityInForeground = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ANWController.getInstance().appSharePause();
		setContentView(R.layout.main_sp);
		initScreen();
	}

	/**
	 * Prepare the menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// In a conference that is audio but not web, the first menu item is hidden.
		if (!ANWConference.getInstance().isWebConference() && ANWConference.getInstance().isAudioConference()) {
			menu.findItem(R.id.itemmainactivity1).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainactivity_sp, menu);
		return true;
	}

	@Override
	public boolean onMenuOpened(final int featureId, final Menu menu) {
		// Returning false keeps the menu closed, so only moderators and presenters can open it.
		return (ANWConference.getInstance().userIsModerator() || ANWConference.getInstance().userIsPresenter());
	}

	/**
	 * Launch the android intent allowing the user to select a file. Shows a
	 * message if the system doesn't have any activity that allows the "file
	 * picking"
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every item opens the same file picker for any type under request code
		// R.id.getContentToUpload; without a picker app a message is shown instead.
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(intent, R.id.getContentToUpload);
		} catch (ActivityNotFoundException e) {
			ANWController.getInstance().showMessage(this, R.string.no_activity_for_upload);
		}
		return true;
	}

	/**
	 * Update the GUI according to which rights the current user has.
	 * 
	 */
	@Override
	protected void updateRights() {
		int visibility = View.GONE;
		try {
			ANWConference meeting = ANWConference.getInstance();
			// Only participants are changed here; for any other role the views stay as they are.
			if (meeting.userIsParticipant()) {
				closeActionsViews();
				findViewById(R.id.attendees_participant_list).setVisibility(
						(meeting.getViewParticipantList()) ? View.VISIBLE : View.INVISIBLE);
				// Without participant-list rights the attendee list and tab are hidden and the
				// chat panel is shown as the selected tab instead.
				if (!meeting.getViewParticipantList()) {
					findViewById(R.id.tab_bar_view_selected_attendees).setVisibility(View.INVISIBLE);
				}
				findViewById(R.id.tab_bar_layout_attendees).setVisibility(
						(meeting.getViewParticipantList()) ? View.VISIBLE : View.GONE);

				visibility = (meeting.getViewParticipantList()) ? View.VISIBLE : View.GONE;
				findViewById(R.id.tab_bar_separator_web_sharing).setVisibility(visibility);
				if (!meeting.getViewParticipantList()) {
					findViewById(R.id.attendees_participant_list).setVisibility(View.GONE);
					findViewById(R.id.chat_list_panel).setVisibility(View.VISIBLE);
					findViewById(R.id.tab_bar_view_selected_chat).setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning to landscape during a web conference switches the console and opens app share
		// unlocked; rotations while paused are ignored.
		if (activityInForeground) {
			if (ANWConference.getInstance().isWebConference()
					&& newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ANWController.getInstance().switchConsole(true);
				launchAppShare(false);
			}
		}
	}

	@Override
	protected void onPause() {
		activityInForeground = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityInForeground = true;

		// Force the "portrait" mode of the screen
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Wait 2 seconds and allow the screen to rotate again
		Handler h = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		};
		// After 2000 ms the portrait lock is released, so a rotation can reach
		// onConfigurationChanged again; the handler was created on this thread, so it runs on the
		// thread that called onResume.
		h.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void launchAppShare(final boolean lockToAppShareValue) {
		super.launchAppShare(lockToAppShareValue);
		Intent appShare = new Intent(getApplicationContext(), ANWAppShareActivitySP.class);
		// The extras carry the lock flag as "ELTA" and the current sharing state as "EAPS".
		appShare.putExtra("ELTA", lockToAppShareValue);
		appShare.putExtra("EAPS", appShareStarted);
		startActivity(appShare);
	}

	@Override
	public void startAppShare() {
		super.startAppShare();
		appShareStarted = true;

	}

	@Override
	public void stopAppShare() {
		super.stopAppShare();
		appShareStarted = false;
	}

	/**
	 * User clicked on a participant of the list. Opens the participant popup.
	 * 
	 * @param userID
	 *            User that has been clicked
	 */
	@Override
	protected void clickOnAttendees(final String userID) {

		Intent dialog = new Intent(getApplicationContext(), ANWPopupActivity.class);
		dialog.putExtra("EDI", R.id.dialog_participant);
		dialog.putExtra("UID", userID);
		startActivity(dialog);
	}

	/**
	 * Opens the public chat view.
	 */
	@Override
	protected void clickOnPublicChat() {
		// An empty user ID with null recipients selects the public chat in ANWChatActivitySP.
		openChat("", null, null, false, false);
	}

	/**
	 * Opens the chat view to hold a private chat.
	 * 
	 * @param userID
	 *            User we would like to chat with
	 */
	@Override
	protected void clickOnPrivateChat(String userID, String recipient1, String recipient2, boolean toModerators,
			boolean toPresenters) {
		openChat(userID, recipient1, recipient2, toModerators, toPresenters);
	}

	private final void openChat(final String userID, final String recipientID, final String recipient2ID,
			final boolean chatToModerators, final boolean chatToPresenters) {
		// All five extras are put, recipients possibly null, so ANWChatActivitySP's getExtras()
		// always has a bundle to read.
		Intent chatIntent = new Intent(getApplicationContext(), ANWChatActivitySP.class);
		chatIntent.putExtra(ANWChatActivitySP.EXTRA_USER_CHAT, userID);
		chatIntent.putExtra(ANWChatActivitySP.EXTRA_CHAT_TO_MODERATORS, chatToModerators);
		chatIntent.putExtra(ANWChatActivitySP.EXTRA_CHAT_TO_PRESENTERS, chatToPresenters);
		chatIntent.putExtra(ANWChatActivitySP.EXTRA_RECIPIENT_ID, recipientID);
		chatIntent.putExtra(ANWChatActivitySP.EXTRA_RECIPIENT2_ID, recipient2ID);
		startActivity(chatIntent);
	}

}
