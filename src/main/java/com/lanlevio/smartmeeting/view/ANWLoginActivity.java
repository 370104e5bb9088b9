/*
 * Drives the login screen. It fills the conference reference, PIN and name fields from intent
 * extras, saved preferences or built-in custom credentials. On the login button it validates them,
 * stores them in ANWConstant and asks the ANWController singleton to log in while a cancellable
 * progress dialog is shown. Results come back through an inner orders listener, which hides the
 * dialog and either reports the error on screen or hands off to connectAction. The screen finishes
 * itself when it is paused, except when the settings popup was opened from the menu.
 */
package com.lanlevio.smartmeeting.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWConstant;
import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.controller.ANWOrdersListener;
import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWChatRights;
import com.lanlevio.smartmeeting.model.ANWCursorMovement;
import com.lanlevio.smartmeeting.model.ANWLoginLink;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;
import com.lanlevio.smartmeeting.util.DatabaseHelper;

public class ANWLoginActivity extends Activity {

	private final static String TAG = "ANW_Login";

	/**
	 * When false, onPause finishes the activity; it is set only when the settings popup is opened
	 * from the menu, and cleared again in onResume.
	 */
	private boolean keepActivity = false;

	/**
	 * Created once in onCreate and attached to the controller in onResume, then detached in
	 * onPause, so login results reach this screen while it is in front.
	 */
	private ANWLoginActivityOrdersListener listener;

	// ==========================================================================
	//
	// Publics
	//
	// ==========================================================================

	/**
	 * App is launched (or app is resumed from background)
	 * 
	 * @param savedInstanceState
	 *            Bundle containing the activity's previous state, null if this
	 *            activity is started fresh
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = new ANWLoginActivityOrdersListener();
	}

	/**
	 * App goes in background (HOME, other apps)
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Detaching before the possible finish keeps the controller from calling back into a
		// paused or finished screen.
		ANWController.getInstance().removeOrdersListener(listener);
		if (!keepActivity)
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back in front, so the next pause ends this screen again unless settings is reopened.
		this.keepActivity = false;
		// Attached on every return to the front, including after the settings popup closes, since
		// onPause detached it.
		ANWController.getInstance().addOrdersListener(listener);
	}

	/**
	 * App is removed from memory
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The first menu item opens the settings dialog in ANWPopupActivity, chosen through the
		// EDI extra; keepActivity is raised so the pause this causes does not finish the login
		// screen.
		if (item.getItemId() == R.id.itemLogin1) {
			final Intent intent = new Intent(this.getApplicationContext(), ANWPopupActivity.class);
			intent.putExtra("EDI", R.id.dialog_settings);
			this.startActivity(intent);
			this.keepActivity = true;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	// ==========================================================================
	//
	// Events
	//
	// ==========================================================================

	/**
	 * Init Screen
	 */
	public final void initScreen() {
		// Set fonts
		this.initTypeface();
		// Each field starts empty and takes the first source that has a value: intent extras, then
		// the AKD_SP preferences, with the custom login constants overriding both for the
		// reference and PIN.
		String confRef = "";
		String PINCode = "";
		String name = "";
		final Bundle b = this.getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("confRef"))
				confRef = b.getString("confRef");
			if (b.containsKey("PINCode"))
				PINCode = b.getString("PINCode");
			if (b.containsKey("name"))
				name = b.getString("name");
		}
		ANWDebug.log(TAG, "1 - ConfRef: " + confRef + ", pincode: ****, name: " + name);
		final SharedPreferences sharedPreferences = this.getSharedPreferences("AKD_SP", MODE_PRIVATE);
		// An extra that is present but empty still falls back to the preference; for example
		// confRef "" from the intent with a saved AKD_SP_CONF value shows the saved value.
		if (confRef.equals(""))
			confRef = sharedPreferences.getString("AKD_SP_CONF", "");
		if (PINCode.equals(""))
			PINCode = sharedPreferences.getString("AKD_SP_PIN", "");
		if (name.equals(""))
			name = sharedPreferences.getString("AKD_SP_NAME", "");
		ANWDebug.log(TAG, "2 - ConfRef: " + confRef + ", pincode: ****, name: " + name);
		// Custom Login/Pincode
		if (!ANWUtil.isEmpty(ANWConstant.CUSTOMLOGIN) && !ANWUtil.isEmpty(ANWConstant.CUSTOMPASSWORD)) {
			confRef = ANWConstant.CUSTOMLOGIN;
			PINCode = ANWConstant.CUSTOMPASSWORD;
		}
		ANWDebug.log(TAG, "3 - ConfRef: " + confRef + ", pincode: ****, name: " + name);
		// The user
		((TextView) this.findViewById(R.id.login_edittext_web_login)).setText(confRef);
		((TextView) this.findViewById(R.id.login_edittext_pin_code)).setText(PINCode);
		((TextView) this.findViewById(R.id.login_edittext_name)).setText(name);
	}

	private void initTypeface() {
		((TextView) this.findViewById(R.id.login_textview_welcome)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
		((TextView) this.findViewById(R.id.login_textview_web_login)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
		((TextView) this.findViewById(R.id.login_textview_pin_code)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
		((TextView) this.findViewById(R.id.login_textview_name)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
		((TextView) this.findViewById(R.id.login_textview_error)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
		((TextView) this.findViewById(R.id.login_button_login)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
	}

	/**
	 * Open the conference screen
	 * 
	 * @param view
	 *            The object that raise this event
	 */
	public final void loginScreenOnClick(final View view) {
		// Checks name, then web login, then PIN code; the first empty field gets a toast and the
		// focus and nothing is sent, so at most one error shows per click.
		try {
			// Get form's values
			final String name = ((EditText) this.findViewById(R.id.login_edittext_name)).getText().toString();
			if (ANWUtil.isEmpty(name)) {
				Toast.makeText(this, R.string.login_error_name, Toast.LENGTH_LONG).show();
				this.findViewById(R.id.login_edittext_name).requestFocus();
			} else {
				final String webLogin = ((EditText) this.findViewById(R.id.login_edittext_web_login)).getText().toString();
				if (ANWUtil.isEmpty(webLogin)) {
					Toast.makeText(this, R.string.login_error_web_login, Toast.LENGTH_LONG).show();
					this.findViewById(R.id.login_edittext_web_login).requestFocus();
				} else {
					final String pinCode = ((EditText) this.findViewById(R.id.login_edittext_pin_code)).getText().toString();
					if (ANWUtil.isEmpty(pinCode)) {
						Toast.makeText(this, R.string.login_error_pin_code, Toast.LENGTH_LONG).show();
						this.findViewById(R.id.login_edittext_pin_code).requestFocus();
					} else {
						// Send the action
						ANWConstant.CONFERENCE = webLogin;
						ANWConstant.PIN = pinCode;
						ANWConstant.PPIN = "";
						ANWConstant.NAME = name;
						ANWDebug.log(TAG, "ConferenceRef = " + ANWConstant.CONFERENCE);
						ANWDebug.log(TAG, "Pin code      = ****");
						ANWDebug.log(TAG, "Name          = " + name);
						ANWController.getInstance().addOrdersListener(listener, true);
						final SharedPreferences sharedPreferences = this.getSharedPreferences("AKD_SP", MODE_PRIVATE);
						// Server hosts come from preferences; an empty or absent entry falls back
						// to the built-in host.
						String urlServer = sharedPreferences.getString("AKD_SP_URL", "");
						String mwpServer = sharedPreferences.getString("AKD_SP_MWPURL", "");
						if (urlServer.equals(""))
							urlServer = "meet.example";
						if (mwpServer.equals(""))
							mwpServer = "gateway.example";
						ANWConstant.URLSERVER = urlServer;
						ANWConstant.MWPSERVER = mwpServer;
						// Used when the package version cannot be read; that failure is ignored.
						String appVersion = "1.1";
						try {
							appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
						} catch (final Exception ex) {
						}
						DatabaseHelper dh = new DatabaseHelper(this);
						// A stored login link for this reference replaces only the server passed
						// to the login call; ANWConstant.URLSERVER keeps the preference or default
						// value set above.
						ANWLoginLink al = dh.GetLoginLinkByLogin(webLogin);
						if (al != null)
							urlServer = al.get_server();
						ANWController.getInstance().sendActionLogin(webLogin, pinCode, name, appVersion, urlServer, mwpServer, this);
						// Tag 0 ties this dialog to hideProgressDialog below; cancelling the
						// dialog asks the controller to abort the login.
						ANWProgressDialog.getInstance.showProgressDialog(this, this.getString(R.string.login_connecting), 0, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(final DialogInterface dialog) {
								ANWController.getInstance().cancelLogin();
							}

						});
						// A previous error message is hidden as soon as a new attempt starts.
						this.findViewById(R.id.login_textview_error).setVisibility(View.GONE);
					}
				}
			}
		} catch (final Exception ex) {
			// Any failure while reading the form or starting the login is only logged.
			ANWDebug.log(TAG, ex);
		}
	}

	// ==========================================================================
	//
	// Orders
	//
	// ==========================================================================

	private class ANWLoginActivityOrdersListener implements ANWOrdersListener {

		/**
		 * Most orders concern the conference screen and are ignored here; only exit and the login
		 * results act.
		 */
		@Override
		public void closeActionsViews() {
		}

		@Override
		public void removeUser(final String user) {
		}

		@Override
		public void userMerged(final String userId, final String audioUserId) {
		}

		@Override
		public void userConnected(final String userId) {
		}

		@Override
		public void exit() {
			// An exit order from the controller closes this screen.
			ANWLoginActivity.this.finish();
		}

		@Override
		public void conferenceControlsUpdated() {
		}

		@Override
		public void userRoleSetted(final String role) {
		}

		@Override
		public void userIsNowModerator(final boolean userIsNowModerator) {
		}

		@Override
		public void sessionClosed() {
		}

		@Override
		public void clearChatMessages() {

		}

		@Override
		public void pairingCodeUpdated(final String code) {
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
		public void annotationAdded(final ANWAnnotation annotation, final boolean refreshAll) {
		}

		@Override
		public void annotationDeleted(final String contentId, final String annotationId) {
		}

		@Override
		public void closeParticipantView() {
		}

		@Override
		public void chatMessageUpdated(final String userID, final String message, final String recipientId, final String recipient2Id, final boolean isPrivateMessage, final boolean isToModerators, final boolean isToPresenters) {
		}

		@Override
		public void audioMuted(boolean muted) {
		}

		@Override
		public void audioLocked(boolean locked) {
		}

		@Override
		public void audioOnHold(boolean onHold) {
		}

		@Override
		public void meetingRightsUpdated(ANWChatRights chatRights, int viewingRights, boolean dialoutDisabled) {
		}

		@Override
		public void appShareStarted() {
		}

		@Override
		public void appShareStopped() {
		}

		@Override
		public void recordingStateUpdated(int recordState, int recordType) {
		}

		@Override
		public void showRecording() {
		}

		@Override
		public void drawCursor(ANWCursorMovement cursorMovement) {
		}

		@Override
		public void appShareUpdated(ANWAppShareData data) {
		}

		@Override
		public void showJoinCall() {
		}

		@Override
		public void iUOrderReceived(String userID) {
		}

		@Override
		public void initOK() {
		}

		@Override
		public void uploadProgress(long bytesWritten, Long totalSize) {
		}

		@Override
		public void closeParticipantView(String userToClose) {
		}

		// ==========================================================================
		//
		// Login Orders
		//
		// ==========================================================================

		@Override
		public void loginResultConferenceNotOpened() {
			// Each failure result hides the tag-0 progress dialog first so the form can be used
			// again.
			ANWLoginActivity.this.hideProgressDialog();
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_conf_not_opened, Toast.LENGTH_LONG).show();
			// Besides the short toast, the message stays in the error text view until the next
			// login attempt hides it.
			final TextView tv = (TextView) ANWLoginActivity.this.findViewById(R.id.login_textview_error);
			tv.setText(R.string.login_conf_not_opened);
			tv.setVisibility(View.VISIBLE);
		}

		@Override
		public void loginResultConnectedToConference() {
			// The follow-up runs before the dialog is hidden; connectAction does nothing in this
			// class.
			ANWLoginActivity.this.connectAction();
			ANWLoginActivity.this.hideProgressDialog();
		}

		@Override
		public void loginResultConnectionProblem() {
			// This result only shows a toast and leaves the error text view as it was.
			hideProgressDialog();
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_conf_connection_error, Toast.LENGTH_LONG).show();
		}

		@Override
		public void connexionFailed() {
			ANWLoginActivity.this.hideProgressDialog();
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_connection_failed, Toast.LENGTH_LONG).show();
			final TextView tv = (TextView) ANWLoginActivity.this.findViewById(R.id.login_textview_error);
			tv.setText(R.string.login_connection_failed);
			tv.setVisibility(View.VISIBLE);
		}

		@Override
		public void loginResultBadCredentials() {
			ANWLoginActivity.this.hideProgressDialog();
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_bad_credentials, Toast.LENGTH_LONG).show();
			final TextView tv = (TextView) ANWLoginActivity.this.findViewById(R.id.login_textview_error);
			tv.setText(R.string.login_bad_credentials);
			tv.setVisibility(View.VISIBLE);
		}

		@Override
		public void loginResultLoginError(String loginError) {
			ANWLoginActivity.this.hideProgressDialog();
			// The toast uses the generic bad-credentials text while the error view shows the
			// message received with the order.
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_bad_credentials, Toast.LENGTH_LONG).show();
			final TextView tv = (TextView) ANWLoginActivity.this.findViewById(R.id.login_textview_error);
			tv.setText(loginError);
			tv.setVisibility(View.VISIBLE);
		}

		@Override
		public void loginResultWaitModerator(String loginError) {
			ANWLoginActivity.this.hideProgressDialog();
			// The connecting dialog is replaced by one showing the waiting message; cancelling it
			// still aborts the login, and a later result hides it through the same tag 0.
			ANWProgressDialog.getInstance.showProgressDialog(ANWLoginActivity.this, loginError, 0, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface dialog) {
					ANWController.getInstance().cancelLogin();
				}

			});
		}

		@Override
		public void compatibilityCheckedError(String compatibiliyCheck) {
			hideProgressDialog();
			// The check text travels to the popup as the intent action, and the popup screen is
			// chosen by the EDI extra.
			final Intent intent = new Intent(ANWLoginActivity.this, ANWPopupActivity.class);
			intent.putExtra("EDI", R.id.dialog_compatibility_check);
			intent.setAction(compatibiliyCheck);
			ANWLoginActivity.this.startActivity(intent);
		}

		@Override
		public boolean applicationIsInBackground() {
			// Always reports that the app is in the foreground.
			return false;
		}

	}

	/**
	 * Hook run on a successful login before the progress dialog is hidden; it is empty here, so a
	 * subclass that overrides it decides what follows.
	 */
	protected void connectAction() {

	}

	private void hideProgressDialog() {
		// Closes only a dialog shown with tag 0, the tag both progress dialogs of this screen use.
		ANWProgressDialog.getInstance.hideProgressDialog(0);
	}

}
