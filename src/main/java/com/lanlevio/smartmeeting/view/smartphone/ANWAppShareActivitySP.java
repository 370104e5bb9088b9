/*
 * Shows a meeting's shared application screen, or the current presentation slide, full screen on a
 * phone. onCreate either resumes an app share, restoring the bitmap and size the controller kept
 * from an earlier instance, or shows the current slide. It then registers an orders listener with
 * the controller. Callbacks of that listener post Messages to a Handler created on the UI thread,
 * and the handler calls the methods that update the share view. onDestroy unregisters the listener
 * and hands the view's bitmap and size back to the controller through appSharePause, for the next
 * onCreate to restore.
 */
package com.lanlevio.smartmeeting.view.smartphone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.controller.ANWOrdersListener;
import com.lanlevio.smartmeeting.controller.ANWPullCommunication;
import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWChatRights;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWCursorMovement;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.view.ANWShareViewLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ANWAppShareActivitySP extends Activity {
	
	// logging
	private final static String TAG = "ANW_APP_SHARE";
	// handler
	private ANWAppShareActivityHandler handlerGUI;
	// listener
	private ANWAppShareActivitySPOrdersListener listener;
	// the view which display the slides and draw and receive move texts infos
	private ANWShareViewLayout shareView;
	
	/**
	 * Intent extra key; when true, onCreate forces landscape and onConfigurationChanged no longer
	 * closes the activity on a turn to portrait.
	 */
	public static final String	EXTRA_LOCK_TO_APPSHARE = "ELTA";
	
	/**
	 * Intent extra key; when true, onCreate resumes an app share with the controller's saved
	 * bitmap and size instead of showing the current slide.
	 */
	public static final String	EXTRA_APPSHARE_STARTED = "EAPS";
	
	/**
	 * Set once in onCreate from EXTRA_LOCK_TO_APPSHARE and read by onConfigurationChanged.
	 */
	boolean				lockToAppShare	= false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// getBoolean yields false when the key is absent, so the unlocked behaviour is the
		// default.
		lockToAppShare = getIntent().getExtras().getBoolean(ANWAppShareActivitySP.EXTRA_LOCK_TO_APPSHARE);
		
		if (lockToAppShare) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		//now set the view
		setContentView(R.layout.app_share_sp);
		
		//get the layout
		shareView = (ANWShareViewLayout) findViewById(R.id.app_share_slide);
		
		// The handler must exist before updateCurrentSlide below, which posts a delayed message to
		// it, and before the listener is registered, since every callback posts through it.
		handlerGUI = new ANWAppShareActivityHandler();
		
		boolean appShareStarted = getIntent().getExtras().getBoolean(ANWAppShareActivitySP.EXTRA_APPSHARE_STARTED);
		
		if (appShareStarted) {
			
			shareView.startAppShare();
			
			// These values are the ones a previous instance passed to appSharePause in onDestroy.
			Bitmap restoredBitmap = ANWController.getInstance().getAppShareBitmapRestored();
			
			if (restoredBitmap != null) shareView.setRestoredBitmap(restoredBitmap);
			
			int restoredWidth = ANWController.getInstance().getAppShareBitmapRestoredWidth();
			int restoredHeight = ANWController.getInstance().getAppShareBitmapRestoredHeight();
			
			// The size is applied only when both sides are positive, so a zero width or height
			// from the controller leaves the view's own size unchanged.
			if (restoredWidth > 0 && restoredHeight > 0) {
				
				shareView.setRestoredWidth(restoredWidth);
				shareView.setRestoredHeight(restoredHeight);
			}
			
			// Resumes only after the restored bitmap and size are set on the view.
			ANWController.getInstance().appShareResume();
			
		} else
			//update current slide
			updateCurrentSlide();
		
		// the new listener for the activity
		listener = new ANWAppShareActivitySPOrdersListener();
		//add the listener
		ANWController.getInstance().addOrdersListener(listener);
		
		// add flags for keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// When pull communication is not running, the controller is told to exit as soon as setup
		// ends.
		if (!ANWPullCommunication.getInstance.isRunning)
			ANWController.getInstance().exit();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		// Without the lock, a turn to portrait closes this screen; landscape and other
		// orientations keep it open.
		if (!lockToAppShare) {
			switch (newConfig.orientation)
			{
				case Configuration.ORIENTATION_PORTRAIT:
					this.finish();
					break;
			}
		}
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		
		inflater.inflate(R.menu.shareview, menu);
		
		return true;
	}
	
	public boolean onMenuOpened(int featureId, Menu menu) {
		
		// Returning false keeps the menu closed, so only a moderator or presenter can reach the
		// upload action.
		return (ANWConference.getInstance().userIsModerator() || ANWConference.getInstance().userIsPresenter());
	}
	
	/**
	 * The selected item is never inspected, so any menu item opens the image picker.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			
			// The resource id doubles as the request code that onActivityResult matches.
			startActivityForResult(intent, R.id.getContentToUpload);
			
		}
		catch (ActivityNotFoundException ex) {
			
			ANWController.getInstance().showMessage(this, R.string.no_activity_for_upload);
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		ANWDebug.log(TAG, "on activity Result");
		
		switch (requestCode) {
			case R.id.getContentToUpload:
				if (resultCode == RESULT_OK) {
					// A content Uri is copied to a readable file; otherwise its path part is used.
					Uri uri = data.getData();
					String path = uri.getPath();
					// A content-scheme Uri has no usable file path, so its data is copied into the
					// cache directory and that file's path is uploaded instead; for other schemes
					// the Uri's path is passed on as is.
					if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
						try {
							path = copyToCache(uri);
						}
						catch (IOException ex) {
							ANWDebug.log(TAG, String.valueOf(ex.getMessage()));
							// On a failed copy, break skips the upload but still reaches
							// super.onActivityResult.
							break;
						}
					}
					
					ANWController.getInstance().uploadData(this, path);
				}
				
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Copies the content behind the Uri into the app's cache directory and returns the copy's
	 * path. The name comes from the provider's display name, and getName keeps only its last
	 * segment, so a display name of "a/b.png" gives the file "b.png" inside the cache directory.
	 * Without a display name the file is called "upload". An existing cache file with the same
	 * name is overwritten.
	 */
	private String copyToCache(Uri uri) throws IOException {
		
		String name = "upload";
		Cursor c = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst() && c.getString(0) != null) name = new File(c.getString(0)).getName();
			}
			finally {
				c.close();
			}
		}
		File out = new File(getCacheDir(), name);
		InputStream in = getContentResolver().openInputStream(uri);
		// A null stream is turned into an exception so the caller logs it and skips the upload.
		if (in == null) throw new FileNotFoundException(uri.toString());
		try {
			OutputStream os = new FileOutputStream(out);
			try {
				// Copies in 8 KB chunks until read returns -1; the finally blocks close both
				// streams even when a read or write fails.
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
			}
			finally {
				os.close();
			}
		}
		finally {
			in.close();
		}
		return out.getPath();
	}
	
	@Override
	protected void onDestroy() {
		
		// The exception handler logs only exceptions that carry a message; any others are dropped
		// without a log line.
		try {
			super.onDestroy();
			ANWController.getInstance().removeOrdersListener(listener);
			// Saves the view's current bitmap and size so that a later onCreate with
			// EXTRA_APPSHARE_STARTED can restore them.
			ANWController.getInstance().appSharePause(shareView.createRestoredBitmap(), shareView.getRestoredWidth(), shareView.getRestoredHeight());
		}
		catch (Exception ex) {
			if (ex != null && ex.getMessage() != null) ANWDebug.log(TAG, ex.getMessage().toString());
		}
		
	}
	
	/**
	 * Handler used to update UI
	 */
	private class ANWAppShareActivityHandler extends Handler {
		
		/**
		 * Runs on the UI thread. Each msg.obj cast must match what the listener puts in the
		 * message: a Boolean for the annotation cases, an ANWCursorMovement, an ANWAppShareData or
		 * a formatted String.
		 */
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				
				case R.id.updateSlideViewRight:
					updateSlideViewRight();
					break;
				
				case R.id.appShareStarted:
					startAppShare();
					break;
				
				case R.id.appShareStopped:
					stopAppShare();
					break;
				
				case R.id.updateCursor:
					updateCursor((ANWCursorMovement) msg.obj);
					break;
				
				case R.id.currentSlideUpdated:
					updateCurrentSlide();
					break;
				
				case R.id.updateAnnotationsSP:
					// updateAnnotationsSP comes only from updateCurrentSlide's delayed message and
					// passes its flag to the view; the annotation added and deleted cases go
					// through updateAnnotations, which ignores the flag.
					updateAnnotation((Boolean) msg.obj);
					break;
				
				case R.id.annotationDeleted:
					updateAnnotations(true);
					break;
				
				case R.id.appShareUpdated:
					// An update without data is ignored.
					if (msg.obj != null) updateAppShare((ANWAppShareData) msg.obj);
					break;
				
				case R.id.annotationAdded:
					updateAnnotations((Boolean) msg.obj);
					break;
				
				case R.id.chatMessageUpdated:
					notifyNewMessage((String) msg.obj);
					break;
				
				case R.id.closeSession:
					closeSession();
					break;
			}
		}
	}
	
	/**
	 * Listeners which be updated on each messages from communication's process
	 */
	private class ANWAppShareActivitySPOrdersListener implements ANWOrdersListener {
		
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
		public void iUOrderReceived(String iu) {
		
		}
		
		@Override
		public void meetingRightsUpdated(ANWChatRights newChatRights, int newViewRights, boolean newPointerEnable)
		{
		
		}
		
		@Override
		public void clearChatMessages() {
		
		}
		
		@Override
		public void chatMessageUpdated(String author_chat_id, String message, String private_to_chat_id,
				String private_to_user_chat_id, boolean toAllUsers, boolean toModerator, boolean toPresenter) {
			
			Message msg = Message.obtain(handlerGUI, R.id.chatMessageUpdated);
			
			// The notif_new_message format is filled with the author's user name and the message
			// text. The private and recipient arguments are not checked, so every chat message
			// received here is shown.
			msg.obj = String.format(ANWAppShareActivitySP.this.getString(R.string.notif_new_message),
					ANWConference.getInstance().getUserName(author_chat_id),
					message);
			handlerGUI.sendMessage(msg);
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
		public void recordingStateUpdated(int recording_state, int group_type) {
		
		}
		
		@Override
		public void removeUser(String user) {
		
		}
		
		@Override
		public void pairingCodeUpdated(String pairing_code) {
		
		}
		
		@Override
		public void userMerged(String newUser, String oldUser) {
		
		}
		
		@Override
		public void sessionClosed() {
			
			// Unlike the other callbacks, this one checks the handler for null before posting.
			if (handlerGUI != null) handlerGUI.sendEmptyMessage(R.id.closeSession);
			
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
		
		}
		
		@Override
		public void annotationAdded(ANWAnnotation annotation, boolean tmp) {
			
			Message msg = Message.obtain(handlerGUI, R.id.annotationAdded);
			
			// The boolean is autoboxed, so the handler's Boolean cast succeeds.
			msg.obj = tmp;
			
			handlerGUI.sendMessage(msg);
			
		}
		
		@Override
		public void annotationDeleted(String uuid, String annotDelUuid) {
			// Both ids are ignored; the handler reloads the whole annotation list for the current
			// slide.
			handlerGUI.sendEmptyMessage(R.id.annotationDeleted);
		}
		
		@Override
		public void loginResultConnectionProblem() {
		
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
		public void userIsNowModerator(boolean isNowModerator) {
			// A moderator change and a role change (below) both end in the view's updateUserRole.
			handlerGUI.sendEmptyMessage(R.id.updateSlideViewRight);
			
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
		public void userRoleSetted(String role) {
			
			handlerGUI.sendEmptyMessage(R.id.updateSlideViewRight);
			
		}
		
		@Override
		public void initOK() {
		
		}
		
		@Override
		public void userConnected(String user) {
		}
		
		@Override
		public void drawCursor(ANWCursorMovement cursor) {
			
			// The cursor travels as msg.obj and is drawn later on the UI thread.
			Message msg = Message.obtain(handlerGUI, R.id.updateCursor, cursor);
			
			handlerGUI.sendMessage(msg);
			
			ANWDebug.log(TAG, "DRAW CURSOR : " + cursor.getCursorType() + " => " + cursor.getX() + " x " + cursor.getY());
		}
		
		@Override
		public void appShareUpdated(ANWAppShareData appShareData) {
			Message msg = Message.obtain(handlerGUI, R.id.appShareUpdated);
			
			msg.obj = appShareData;
			
			handlerGUI.sendMessage(msg);
		}
		
		@Override
		public void uploadProgress(long current_percent,
				Long totalPercent) {}
		
		@Override
		public void loginResultWaitModerator(String message) {
		}
		
		@Override
		public void compatibilityCheckedError(String str) {}
		
		@Override
		public void loginResultLoginError(String message) {
		}
		
		@Override
		public boolean applicationIsInBackground() {
			// Always reports the application as in the foreground.
			return false;
		}

		@Override
		public void closeActionsViews() {
			
		}

		@Override
		public void closeParticipantView() {
			
		}
		
		@Override
		public void closeParticipantView(String login) {
			
		}
		
		@Override
		public void exit() {
			
			// Finishes the activity directly instead of going through the handler.
			finish();
		}
	}
	
	/**
	 * Update annotations on the currently displaying slide
	 */
	public void updateAnnotations(boolean confirmationMessage) {
		
		List<ANWAnnotation> annotations = ANWConference.getInstance().getAnnotationForCurrentSlide();
		shareView.updateAnnotations(annotations);
	}
	
	/**
	 * Start app share
	 */
	public void startAppShare() {
		
		shareView.startAppShare();
		
		ANWController.getInstance().appShareResume();
		
	}
	
	/**
	 * Stop the app share
	 */
	public void stopAppShare() {
		
		shareView.stopAppShare();
		
		// Pauses without a bitmap or size, unlike onDestroy, which hands both to the controller.
		ANWController.getInstance().appSharePause();
		
	}
	
	/**
	 * Closes the activity
	 */
	private void closeSession() {
		
		ANWDebug.log(TAG, "SESSION CLOSED ON CLOSE POPUP");
		
		finish();
	}
	
	/**
	 * Update the current slide (if display) and get all annotations to update
	 */
	public void updateCurrentSlide() {
		// The slide and its annotations are read together, so the view receives both for the same
		// current slide.
		Bitmap slide = ANWConference.getInstance().getCurrentSlide();
		List<ANWAnnotation> annotations = ANWConference.getInstance().getAnnotationForCurrentSlide();
		
		if (slide != null) {
			
			shareView.displaySlide(slide, annotations);
			
			Message msg = Message.obtain(handlerGUI, R.id.updateAnnotationsSP);
			
			msg.obj = Boolean.valueOf(true);
			
			// After 789 ms the handler calls updateAnnotation(true), which sets the current
			// slide's annotations on the view again with display turned on.
			handlerGUI.sendMessageDelayed(msg, 789);
		} else
			ANWController.getInstance().showMessage(this,
					R.string.downloading_slide);
	}
	
	/**
	 * Update annotations list of the current slide
	 */
	private final void updateAnnotation(boolean affichage) {
		
		//get list of annotation from the conference
		shareView.setAnnotations(ANWConference.getInstance().getAnnotationForCurrentSlide(), affichage);
		
	}
	
	/**
	 * Draw a new position received for another user cursor
	 */
	private final void updateCursor(ANWCursorMovement cursor) {
		//get new position of the user's cursor
		shareView.updateCursor(cursor);
	}
	
	/**
	 * Update the current user role
	 */
	private final void updateSlideViewRight() {
		//Update user role
		shareView.updateUserRole();
	}
	
	/**
	 * Show the chat message
	 */
	private final void notifyNewMessage(String message) {
		
		// Receives the text already formatted by the listener's chatMessageUpdated.
		ANWController.getInstance().showMessage(this, message);
	}

	/**
	 * Update Application share Data
	 * */
	public void updateAppShare(ANWAppShareData appShareData) {
		
		shareView.updateAppShareData(appShareData);
	}

}
