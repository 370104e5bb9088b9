/*
 * Shows the conference login screen, pre-fills its three fields, sends the login through the
 * shared controller singleton and reacts to the controller's callbacks. initScreen fills the
 * conference reference, PIN and name from intent extras, falls back to saved preferences, and then
 * applies fixed custom credentials when both are set. loginScreenOnClick checks the fields, stores
 * them in shared constants, works out the server URLs and starts the login behind a cancellable
 * progress dialog. The inner listener is added on resume and removed on pause, and its result
 * callbacks hide that dialog and show errors. Leaving the screen finishes it unless the settings
 * popup was opened.
 */
package com.lanrotor.anywhere.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWConstant;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.controller.ANWOrdersListener;
import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWChatRights;
import com.lanrotor.anywhere.model.ANWCursorMovement;
import com.lanrotor.anywhere.model.ANWLoginLink;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;
import com.lanrotor.anywhere.util.DatabaseHelper;

public class ANWLoginActivity extends Activity {

	private static final String TAG = "ANW_Login";
	/**
	 * Receives controller callbacks; it is created once in onCreate, so resume, pause and the
	 * login click all add or remove this same instance.
	 */
	private ANWLoginActivityOrdersListener listener;

	/**
	 * Set when the settings popup is opened and cleared on resume, so only that pause keeps the
	 * activity alive.
	 */
	private boolean keepActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listener = new ANWLoginActivityOrdersListener();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Removing the listener on every pause stops callbacks from reaching a screen that is not
		// in front; onResume adds it back.
		ANWController.getInstance().removeOrdersListener(listener);
		
		// Any pause other than opening the settings popup ends the activity; for example, pressing
		// home finishes the login screen.
		if (!keepActivity)
			this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ANWController.getInstance().addOrdersListener(listener);
		
		// Cleared so the next ordinary pause finishes the activity again.
		keepActivity = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		this.getMenuInflater().inflate(R.menu.login, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only the first login menu item does anything, yet every selection is reported as
		// consumed by returning true.
		if (item.getItemId() == R.id.itemLogin1) {
			Intent intent = new Intent(this.getApplicationContext(), ANWPopupActivity.class);
			// The popup reads "EDI" to decide which dialog layout to show, here the settings
			// dialog.
			intent.putExtra("EDI", R.id.dialog_settings);
			this.startActivity(intent);
			
			// Set after the popup starts, so the pause it causes keeps the login screen alive.
			keepActivity = true;
		}
		return true;
	}
	
	public final void initScreen() {
		
		this.initTypeface();
		
		// An empty string means "not provided", so each later source fills only the fields that
		// are still empty.
		String confRef = "";
        String PINCode = "";
        String name = "";
        
        Bundle b = this.getIntent().getExtras();
        
        if(b != null) {
        	
        	if(b.containsKey("confRef")){
        		confRef = b.getString("confRef");
        	}
        	
        	if(b.containsKey("PINCode")){
        		PINCode = b.getString("PINCode");
        	}
        	
        	if(b.containsKey("name")){
        		name = b.getString("name");
        	}
        	
        }
        
        // The three numbered logs trace each fallback stage, and the PIN is masked in all of them.
        ANWDebug.log(TAG, "1 - ConfRef: " + confRef + ", pincode: ****, name: " + name);
         
		SharedPreferences sharedPreferences = this.getSharedPreferences("AKD_SP", Context.MODE_PRIVATE);
		
		// Saved values fill only the fields the intent left empty; for example, extras with
		// confRef "123" and no name keep "123" and take the saved name.
		if(confRef.equals(""))
			confRef = sharedPreferences.getString("AKD_SP_CONF", "");
		
		if(PINCode.equals(""))
			PINCode = sharedPreferences.getString("AKD_SP_PIN", "");
		
		if(name.equals(""))
			name = sharedPreferences.getString("AKD_SP_NAME", "");

		ANWDebug.log(TAG, "2 - ConfRef: " + confRef + ", pincode: ****, name: " + name);
		
		// When both custom values are set, they override every earlier source for the conference
		// reference and PIN, but the name stays as found.
		if(!ANWUtil.isEmpty(ANWConstant.CUSTOMLOGIN) && !ANWUtil.isEmpty(ANWConstant.CUSTOMPASSWORD)) {
			confRef = ANWConstant.CUSTOMLOGIN;
			PINCode = ANWConstant.CUSTOMPASSWORD;
		}
		
		ANWDebug.log(TAG, "3 - ConfRef: " + confRef + ", pincode: ****, name: " + name);
		
		((TextView) findViewById(R.id.login_edittext_web_login)).setText(confRef);
		((TextView) findViewById(R.id.login_edittext_pin_code)  ).setText(PINCode);
		((TextView) findViewById(R.id.login_edittext_name)      ).setText(name);
	}
	
	private final void initTypeface() {
		
		((TextView) findViewById(R.id.login_textview_welcome)  ).setTypeface(ANWConstant.TYPEFACE_ROBOTO     );
		((TextView) findViewById(R.id.login_textview_web_login)).setTypeface(ANWConstant.TYPEFACE_ROBOTO     );
		((TextView) findViewById(R.id.login_textview_pin_code) ).setTypeface(ANWConstant.TYPEFACE_ROBOTO     );
		((TextView) findViewById(R.id.login_textview_name)     ).setTypeface(ANWConstant.TYPEFACE_ROBOTO     );
		((TextView) findViewById(R.id.login_textview_error)    ).setTypeface(ANWConstant.TYPEFACE_ROBOTO     );
		((TextView) findViewById(R.id.login_button_login)      ).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
	}
	
	/**
	 * Checks name, then conference reference, then PIN, and stops at the first empty one with a
	 * toast and focus on that field.
	 */
	public final void loginScreenOnClick(View view) {
		
		try {
			
			String name = ((EditText) findViewById(R.id.login_edittext_name)).getText().toString();
			if (ANWUtil.isEmpty(name)) {
				Toast.makeText(this, R.string.login_error_name, Toast.LENGTH_LONG).show();
				findViewById(R.id.login_edittext_name).requestFocus();
				return;
			}
			
			String conferenceRef = ((EditText) findViewById(R.id.login_edittext_web_login)).getText().toString();
			if (ANWUtil.isEmpty(conferenceRef)) {
				Toast.makeText(this, R.string.login_error_web_login, Toast.LENGTH_LONG).show();
				findViewById(R.id.login_edittext_web_login).requestFocus();
				return;
			}
			
			String pinCode = ((EditText) findViewById(R.id.login_edittext_pin_code)).getText().toString();
			if (ANWUtil.isEmpty(pinCode)) {
				Toast.makeText(this, R.string.login_error_pin_code, Toast.LENGTH_LONG).show();
				findViewById(R.id.login_edittext_pin_code).requestFocus();
				return;
			}
			
			// The login details go into shared constants for use elsewhere, and PPIN is reset to
			// empty on each attempt.
			ANWConstant.CONFERENCE = conferenceRef;
			ANWConstant.PIN        = pinCode;
			ANWConstant.PPIN = "";
			ANWConstant.NAME = name;
			
			ANWDebug.log(TAG, "ConferenceRef = " + conferenceRef);
			ANWDebug.log(TAG, "Pin code      = ****"            );
			ANWDebug.log(TAG, "Name          = " + name        );
	        
			// The listener is registered before the login is sent, so callbacks from this login
			// can reach it.
			ANWController.getInstance().addOrdersListener(listener, Boolean.valueOf(true));
			
			SharedPreferences sharedPreferences = this.getSharedPreferences("AKD_SP", Context.MODE_PRIVATE);
			
			String url    = sharedPreferences.getString("AKD_SP_URL"   , "");
	        String mwpUrl = sharedPreferences.getString("AKD_SP_MWPURL", "");
	        
	        // Missing saved server addresses fall back to built-in defaults.
	        if(url.equals(""))
	        	url = "web.meetings.example";
	        
	        if(mwpUrl.equals(""))
	        	mwpUrl = "mwp.meetings.example";

	        // URLSERVER gets the saved or default URL here, before the database override below, so
	        // it never holds a login link's server.
	        ANWConstant.URLSERVER = url;
			ANWConstant.MWPSERVER = mwpUrl;
	        
			// The reported version stays "1.1" if the package lookup throws.
			String versionName = "1.1";
	        
			try {
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (Exception ex) {
				// keep the default version
			}
			
			DatabaseHelper dh = new DatabaseHelper(this);	
			// A stored login link for this conference reference replaces only the web server
			// passed to the login call.
			ANWLoginLink al = dh.GetLoginLinkByLogin(conferenceRef);
			
			if(al != null)
				url = al.get_server();
			
			ANWController.getInstance().sendActionLogin(
					conferenceRef, pinCode, name, versionName, url, mwpUrl, this);

			// The dialog uses tag 0, which hideProgressDialog closes; cancelling it aborts the
			// login through the controller.
			ANWProgressDialog.getInstance.showProgressDialog(this, this.getString(R.string.login_connecting), 0,
					new DialogInterface.OnCancelListener() { 
				
				@Override
				public void onCancel(DialogInterface dialog) {
					ANWController.getInstance().cancelLogin();
				}
			});
			
			// Hides any error left by an earlier failed attempt.
			findViewById(R.id.login_textview_error).setVisibility(View.GONE);
			
		} catch (Exception ex) {
			
			// Any exception during checking or sending is only logged, and the user gets no
			// message.
			ANWDebug.log(TAG, ex);
		}
	}
	
	/**
	 * Closes only a dialog shown with tag 0, the tag every show call in this class uses.
	 */
	private final void hideProgressDialog() {
		
		ANWProgressDialog.getInstance.hideProgressDialog(0);
	}
	
	/**
	 * Runs when the conference connection succeeds; it is empty here, and since it is protected a
	 * subclass can override it.
	 */
	protected void connectAction() { }
	
	/**
	 * Only the login results, connection failure, compatibility error and exit callbacks act; the
	 * rest are empty because this screen shows no conference content.
	 */
	private class ANWLoginActivityOrdersListener implements ANWOrdersListener {
		
		public void initOK() { }

		public void uploadProgress(long value, Long max) { }

		/**
		 * Shows the same text twice, as a toast and on the inline error line.
		 */
		public void loginResultBadCredentials() {
			
			ANWLoginActivity.this.hideProgressDialog();
			
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_bad_credentials, Toast.LENGTH_LONG).show();
			
			TextView tv = (TextView) ANWLoginActivity.this.findViewById(R.id.login_textview_error);
			tv.setText(R.string.login_bad_credentials);
			tv.setVisibility(View.VISIBLE);
		}

		/**
		 * The toast uses the generic bad-credentials text, while the inline line shows the
		 * server's own message.
		 */
		public void loginResultLoginError(String errorMessage) {
			ANWLoginActivity.this.hideProgressDialog();
			
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_bad_credentials, Toast.LENGTH_LONG).show();

			TextView tv = (TextView) ANWLoginActivity.this.findViewById(R.id.login_textview_error);
			tv.setText(errorMessage);
			tv.setVisibility(View.VISIBLE);
		}

		/**
		 * Swaps the connecting dialog for one that shows the wait text; cancelling it still aborts
		 * the login.
		 */
		public void loginResultWaitModerator (String errorMessage) {

			ANWLoginActivity.this.hideProgressDialog();
			ANWProgressDialog.getInstance.showProgressDialog(ANWLoginActivity.this, errorMessage, 0, 
					new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							ANWController.getInstance().cancelLogin();
						}
					});
		}
		
		public void connexionFailed() {
			
			ANWLoginActivity.this.hideProgressDialog();
			
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_connection_failed, Toast.LENGTH_LONG).show();
			
			TextView tv = (TextView) ANWLoginActivity.this.findViewById(R.id.login_textview_error);
			tv.setText(R.string.login_connection_failed);
			tv.setVisibility(View.VISIBLE);
			
		}

		public void loginResultConferenceNotOpened() {
			
			ANWLoginActivity.this.hideProgressDialog();
			
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_conf_not_opened, Toast.LENGTH_LONG).show();
			
			TextView tv = (TextView) ANWLoginActivity.this.findViewById(R.id.login_textview_error);
			tv.setText(R.string.login_conf_not_opened);
			tv.setVisibility(View.VISIBLE);
		}

		public void iUOrderReceived(String userID) { }

		public void meetingRightsUpdated(ANWChatRights meetingRights, int viewingRights, boolean dialoutDisabled) { }

		/**
		 * connectAction runs first, and the dialog is hidden after it returns.
		 */
		public void loginResultConnectedToConference() {
			
			ANWLoginActivity.this.connectAction();
			ANWLoginActivity.this.hideProgressDialog();
		}

		public void clearChatMessages() { }

		public void audioMuted(boolean audioMuted) { }

		public void audioLocked(boolean audioLocked) { }

		public void audioOnHold(boolean audioOnHold) { }

		public void recordingStateUpdated(int recordState, int recordType) { }

		public void removeUser(String userID) { }

		public void pairingCodeUpdated(String pairingCode) { }

		public void chatMessageUpdated(String userID, String message, String recipientId, String recipient2Id, boolean isPrivateMessage, boolean isToModerators, boolean isToPresenters) { }

		public void userMerged(String userID, String audioUserID) { }

		public void sessionClosed() { }

		public void currentSlideUpdated() { }

		public void slideThumbnailAdded() { }

		public void slideThumbnailUpdated() { }

		public void annotationAdded(ANWAnnotation annotation, boolean refreshAll) { }

		public void annotationDeleted(String contentID, String annotationID) { }

		/**
		 * Shows only a toast and leaves the inline error line as it was.
		 */
		public void loginResultConnectionProblem() {
			
			ANWLoginActivity.this.hideProgressDialog();
			
			Toast.makeText(ANWLoginActivity.this.getApplicationContext(), R.string.login_conf_connection_error, Toast.LENGTH_LONG).show();
		}

		public void appShareStopped() { }

		public void appShareStarted() { }
		
		public void closeParticipantView(String userID) { }
		
		public void closeParticipantView() { }

		public void userIsNowModerator(boolean isModerator) { }

		public void conferenceControlsUpdated() { }

		public void exit() {
			ANWLoginActivity.this.finish();
		}

		/**
		 * Always tells the controller this screen is in the foreground.
		 */
		public boolean applicationIsInBackground() {
			return false;
		}

		public void showJoinCall() {}

		public void showRecording() {}

		public void userRoleSetted(String role) {}

		public void userConnected(String userId) {}

		public void closeActionsViews() {}

		public void drawCursor(ANWCursorMovement cursorMovement) {}

		@Override
		public void appShareUpdated(ANWAppShareData data) {}
		
		@Override
		public void compatibilityCheckedError(String message) {
			ANWLoginActivity.this.hideProgressDialog();
			
			// Opens the compatibility popup and passes the message as the intent action.
			Intent intent = new Intent(ANWLoginActivity.this, ANWPopupActivity.class);
			intent.putExtra("EDI", R.id.dialog_compatibility_check);
			intent.setAction(message);
			ANWLoginActivity.this.startActivity(intent);
			
		}
		
	}
}
