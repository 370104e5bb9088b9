/*
 * Smartphone main screen built on ANWMainActivity: it sets its layout and an upload menu that
 * opens only for moderators and presenters. Participants get views hidden by rights, and chat,
 * participant and app-share screens open as separate activities through intents. appShareStarted
 * follows startAppShare and stopAppShare and is passed to the app-share screen.
 * activityInForeground, set in onPause and onResume, limits the landscape switch to the visible
 * screen.
 */
package com.lanrotor.anywhere.view.smartphone;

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

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.view.ANWMainActivity;
import com.lanrotor.anywhere.view.ANWPopupActivity;

public class ANWMainActivitySP extends ANWMainActivity {

	private static final String TAG = "ANW_Main_SP";

	private boolean appShareStarted = false;
	private boolean activityInForeground = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ANWController.getInstance().appSharePause();
		setContentView(R.layout.main_sp);
		initScreen();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// In an audio-only conference, the first menu item is hidden.
		if (!ANWConference.getInstance().isWebConference() && ANWConference.getInstance().isAudioConference()) {
			MenuItem item = menu.findItem(R.id.itemmainactivity1);
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainactivity_sp, menu);
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The menu opens only for moderators and presenters.
		return ANWConference.getInstance().userIsModerator() || ANWConference.getInstance().userIsPresenter();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		try {
			Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
			chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
			chooseFile.setType("*/*");
			startActivityForResult(chooseFile, R.id.getContentToUpload);
		} catch (ActivityNotFoundException ex) {
			ANWController.getInstance().showMessage(ANWMainActivitySP.this, R.string.no_activity_for_upload);
		}
		return true;
	}

	@Override
	protected void updateRights() {
		try {
			final ANWConference conference = ANWConference.getInstance();

			// Rights only change the layout for participants. When the participant list is not
			// allowed, its tab and separator are removed and the chat panel is shown in its place.
			if (conference.userIsParticipant()) {

				closeActionsViews();

				findViewById(R.id.attendees_participant_list).setVisibility(conference.getViewParticipantList() ? View.VISIBLE : View.INVISIBLE);
				if (!conference.getViewParticipantList()) {
					findViewById(R.id.tab_bar_view_selected_attendees).setVisibility(View.INVISIBLE);
				}
				findViewById(R.id.tab_bar_layout_attendees).setVisibility(conference.getViewParticipantList() ? View.VISIBLE : View.GONE);
				findViewById(R.id.tab_bar_separator_web_sharing).setVisibility(conference.getViewParticipantList() ? View.VISIBLE : View.GONE);
				if (!conference.getViewParticipantList()) {
					findViewById(R.id.attendees_participant_list).setVisibility(View.GONE);
					findViewById(R.id.chat_list_panel).setVisibility(View.VISIBLE);
					findViewById(R.id.tab_bar_view_selected_chat).setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Turning to landscape during a web conference while in the foreground switches the
		// console and opens app share without locking it.
		if (activityInForeground && ANWConference.getInstance().isWebConference() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ANWController.getInstance().switchConsole(true);
			launchAppShare(false);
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

		// sp always in portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// orientation is set back to unspecified after a short delay
		Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		};
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void launchAppShare(boolean lockToAppShare) {
		super.launchAppShare(lockToAppShare);
		Intent appshare = new Intent(getApplicationContext(), ANWAppShareActivitySP.class);
		appshare.putExtra("ELTA", lockToAppShare);
		// Passes whether sharing is already running, taken from the flag set by startAppShare and
		// cleared by stopAppShare.
		appshare.putExtra("EAPS", appShareStarted);
		startActivity(appshare);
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

	@Override
	protected void clickOnAttendees(String userID) {
		Intent participant = new Intent(getApplicationContext(), ANWPopupActivity.class);
		participant.putExtra("EDI", R.id.dialog_participant);
		participant.putExtra("UID", userID);
		startActivity(participant);
	}

	@Override
	protected void clickOnPublicChat() {
		// An empty user ID with null recipients selects the public chat in ANWChatActivitySP.
		openChat("", null, null, false, false);
	}

	@Override
	protected void clickOnPrivateChat(String userID, String recipientID, String recipient2ID, boolean chatToModerators, boolean chatToPresenters) {
		openChat(userID, recipientID, recipient2ID, chatToModerators, chatToPresenters);
	}

	private final void openChat(String userID, String recipientID, String recipient2ID, boolean chatToModerators, boolean chatToPresenters) {
		Intent chat = new Intent(getApplicationContext(), ANWChatActivitySP.class);
		chat.putExtra(ANWChatActivitySP.EXTRA_USER_CHAT, userID);
		chat.putExtra(ANWChatActivitySP.EXTRA_CHAT_TO_MODERATORS, chatToModerators);
		chat.putExtra(ANWChatActivitySP.EXTRA_CHAT_TO_PRESENTERS, chatToPresenters);
		chat.putExtra(ANWChatActivitySP.EXTRA_RECIPIENT_ID, recipientID);
		chat.putExtra(ANWChatActivitySP.EXTRA_RECIPIENT2_ID, recipient2ID);
		startActivity(chat);
	}

}
