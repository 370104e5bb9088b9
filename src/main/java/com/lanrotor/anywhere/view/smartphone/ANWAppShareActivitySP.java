/*
 * Displays a live app share, or else the conference's current slide with its annotations, full
 * screen on a phone, and keeps it in step with events from ANWController. onCreate reads two
 * boolean intent extras: one locks the screen to landscape, the other chooses between resuming a
 * running app share and drawing the current slide. A private ANWOrdersListener registered with the
 * controller turns events into Messages for a Handler, which runs the matching view update on the
 * UI thread. onDestroy unregisters that listener and gives the view's bitmap and size to
 * appSharePause, and the next onCreate reads them back through the controller's restored getters.
 */
package com.lanrotor.anywhere.view.smartphone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.controller.ANWOrdersListener;
import com.lanrotor.anywhere.controller.ANWPullCommunication;
import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWChatRights;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWCursorMovement;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.view.ANWShareViewLayout;

import java.util.List;

public class ANWAppShareActivitySP extends Activity{
	
	private final static String TAG = "ANW_APP_SHARE";
	
	/**
	 * Intent extra key: true means an app share is already running, so onCreate restores its saved
	 * image instead of drawing the slide.
	 */
	public final static String EXTRA_APPSHARE_STARTED = "EAPS";
	/**
	 * Intent extra key: true forces landscape and stops onConfigurationChanged from finishing the
	 * screen on portrait.
	 */
	public final static String EXTRA_LOCK_TO_APPSHARE = "ELTA";
	
	private ANWShareViewLayout shareView;
	
	private ANWAppShareActivityHandler handlerGUI;
	private ANWAppShareActivitySPOrdersListener listener;


	/**
	 * Set once in onCreate and read again in onConfigurationChanged.
	 */
	boolean lockToAppShare = false;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The starting intent must carry an extras bundle; an absent boolean key reads as false.
        lockToAppShare = getIntent().getExtras().getBoolean(EXTRA_LOCK_TO_APPSHARE);

        if (lockToAppShare) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.app_share_sp);
        
        shareView = (ANWShareViewLayout) findViewById(R.id.app_share_slide);
        
        // Created here on the UI thread and before updateCurrentSlide below, which posts a delayed
        // message to it, and before the listener that posts to it is registered.
        handlerGUI = new ANWAppShareActivityHandler();
        
    	boolean appShareStarted = getIntent().getExtras().getBoolean(EXTRA_APPSHARE_STARTED);
    	if(appShareStarted){
    		shareView.startAppShare();
    		
    		Bitmap restoredBitmap = ANWController.getInstance().getAppShareBitmapRestored();
    		if(restoredBitmap != null){
    			shareView.setRestoredBitmap(restoredBitmap);
    		}

            // Width and height are applied only as a pair and only when both are positive; a saved
            // size of 0 x 0 leaves the view's own size.
            int restoredWidth = ANWController.getInstance().getAppShareBitmapRestoredWidth();
            int restoredHeight = ANWController.getInstance().getAppShareBitmapRestoredHeight();
            if(restoredWidth > 0 && restoredHeight > 0){
                shareView.setRestoredWidth(restoredWidth);
                shareView.setRestoredHeight(restoredHeight);
            }

    		// Resume is only requested in the app share branch; in the slide branch the controller
    		// is not told to resume.
    		ANWController.getInstance().appShareResume();
    	}
        else{
            updateCurrentSlide();
        }
    	
    	
    	
    	listener = new ANWAppShareActivitySPOrdersListener();
		ANWController.getInstance().addOrdersListener(listener);


		//Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Exit if the pull communication is no longer running
		if(!ANWPullCommunication.getInstance.isRunning){
			ANWController.getInstance().exit();
		}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!lockToAppShare && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
    }

    /** Create the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.shareview, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	
    	// Returning false keeps the menu from opening, so only moderators and presenters can reach
    	// the upload picker.
    	if(ANWConference.getInstance().userIsModerator() || ANWConference.getInstance().userIsPresenter()){
    		return true;
    	}
    	
    	return false;
    }
    
    /** Handling of the menu clicks */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	
    	
    	// Every menu item, whichever was picked, opens the image picker; the item itself is never
    	// inspected.
    	try{
	    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        intent.setType("image/*"); // to filter only images.
	
	        // The request code is the resource id that onActivityResult switches on.
	        startActivityForResult(intent, R.id.getContentToUpload);
    	}
    	catch(ActivityNotFoundException e){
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
	    			
	    			String path;
	    			
	    			// As on the main screen, the picked file's path is the DATA column of its media
	    			// store row; without one, the URI's own path.
	    			Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
	    			// The chain falls back to the URI's path in three cases: no cursor, an empty
	    			// cursor, or a null DATA value.
	    			path = cursor != null && cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : data.getData().getPath();
	    			if (cursor != null) {
	    				cursor.close();
	    			}
	    			
	    			ANWController.getInstance().uploadData(this, path);
	    		}
	    	
	    	break;
    	
    	}
    	
    	// The superclass sees the result for every request code, handled here or not.
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy(){
    	
    	
    	// super.onDestroy runs first; any exception from it or from the calls after it is
    	// swallowed, and is logged only when it has a message.
    	try{
	    	super.onDestroy();
	    	
	    	ANWController.getInstance().removeOrdersListener(listener);
	    	// These saved values are what onCreate restores when the next launch passes
	    	// EXTRA_APPSHARE_STARTED as true.
	    	ANWController.getInstance().appSharePause(shareView.createRestoredBitmap(), shareView.getRestoredWidth(), shareView.getRestoredHeight());
    	}catch(Exception ex){
			if(ex != null && ex.getMessage() != null) {
				ANWDebug.log(TAG, ex.getMessage().toString());
			}
    	}
    }
    
    /**
     * refreshAll is not used here; the view always gets the full annotation list for the current
     * slide.
     */
    public void updateAnnotations(boolean refreshAll) {	
		List<ANWAnnotation> annotations = ANWConference.getInstance().getAnnotationForCurrentSlide();
		shareView.updateAnnotations(annotations);
	}
    
    public void startAppShare(){
    	
    	shareView.startAppShare();
    	ANWController.getInstance().appShareResume();
    }
    
    /**
     * Stopping uses the argument-free appSharePause, so unlike onDestroy it stores no bitmap or
     * size.
     */
    public void stopAppShare(){
    	
    	shareView.stopAppShare();
    	ANWController.getInstance().appSharePause();
    }
    
    public void updateCurrentSlide(){
    	Bitmap slide = ANWConference.getInstance().getCurrentSlide();
		List<ANWAnnotation> newAnnotations = ANWConference.getInstance().getAnnotationForCurrentSlide();
    	// With no slide yet, only a "downloading" message is shown; a later currentSlideUpdated
    	// event calls this method again.
    	if(slide != null){
			shareView.displaySlide(slide, newAnnotations);
			// After 789 ms the handler routes this to updateAnnotation with refreshAll true, which
			// calls setAnnotations rather than updateAnnotations.
			Message msg = Message.obtain(handlerGUI,R.id.updateAnnotationsSP);
			msg.obj = true;
			handlerGUI.sendMessageDelayed(msg, 789); // Refresh the annotations shortly after the slide is displayed
    	}
    	else{
    		ANWController.getInstance().showMessage(this, R.string.downloading_slide);
    	}
    }

	/**
	 * Most callbacks are empty; those that matter post a message id to handlerGUI, so the view is
	 * only touched from handleMessage. exit is the one callback that acts directly.
	 */
	private class ANWAppShareActivitySPOrdersListener implements ANWOrdersListener {

		@Override
		public void closeParticipantView() {
		}
		
		@Override
		public void closeParticipantView(String userID) {
			
		}

		@Override
		public void initOK() {
			
		}

		@Override
		public void userConnected(String userID) {
			
			
		}
		
		@Override
		public void slideThumbnailAdded(){
			
		}
		
		@Override
		public void slideThumbnailUpdated(){
			
		}
		
		@Override
		public void currentSlideUpdated() {
			handlerGUI.sendEmptyMessage(R.id.currentSlideUpdated);
		}
		
		@Override
		public void annotationAdded(ANWAnnotation att, boolean refreshAll) {
			
			Message msg = Message.obtain(handlerGUI,R.id.annotationAdded);
			msg.obj = refreshAll;
			handlerGUI.sendMessage(msg);
		}
		
		@Override
		public void annotationDeleted(String contentID, String annotationID) {
			handlerGUI.sendEmptyMessage(R.id.annotationDeleted);
		}
		
		@Override
		public void chatMessageUpdated(
				String userID,
				String message,
				String recipientId,
				String recipient2Id,
				boolean isPrivateMessage,
				boolean isToModerators,
				boolean isToPresenters) {
			
			Message msg = Message.obtain(handlerGUI,R.id.chatMessageUpdated);
			
			// The notification text is built here from the sender's name and the message, so the
			// handler receives a ready String.
			msg.obj = String.format(getString(R.string.notif_new_message), ANWConference.getInstance().getUserName(userID), message);
			handlerGUI.sendMessage(msg);
		}
		
		@Override
		public void clearChatMessages() {
			
			
		}

		@Override
		public void loginResultLoginError(String errorMessage) {
			
			
		}

		@Override
		public void loginResultWaitModerator(String errorMessage) {
			
			
		}

		@Override
		public void loginResultConnectedToConference() {
			
			
		}

		@Override
		public void loginResultBadCredentials() {
			
			
		}

		@Override
		public void loginResultConferenceNotOpened() {
			
			
		}
		
		@Override
		public void connexionFailed(){
			
		}
		
		@Override
		public void removeUser(String userID){
			
		}
		
		@Override
		public void sessionClosed() {
			// The only callback that checks handlerGUI for null before posting.
			if(handlerGUI != null){
				handlerGUI.sendEmptyMessage(R.id.closeSession);
			}
		}
		
		@Override
		public void loginResultConnectionProblem() {
			
			
		}
		
		@Override
		public void appShareStarted() {
			handlerGUI.sendEmptyMessage(R.id.appShareStarted);
		}
		
		@Override
		public void appShareStopped(){
			handlerGUI.sendEmptyMessage(R.id.appShareStopped);
		}
		
		@Override
		public void userIsNowModerator(boolean allow) {
			// A moderator change and a role change both lead to the same refresh of the view's
			// user role.
			handlerGUI.sendEmptyMessage(R.id.updateSlideViewRight);
			
		}

		@Override
		public void userRoleSetted(String role) {
			handlerGUI.sendEmptyMessage(R.id.updateSlideViewRight);
			
		}
		
		@Override
		public void showJoinCall() {
			
		}
		
		@Override
		public void showRecording() {
			
		}
		
		@Override
		public void drawCursor(ANWCursorMovement cursorMovement) {
			// The cursor movement travels as the message's obj and is cast back in handleMessage.
			Message msg = Message.obtain(handlerGUI,R.id.updateCursor, cursorMovement);
			handlerGUI.sendMessage(msg);
			
			ANWDebug.log(TAG, "DRAW CURSOR : " + cursorMovement.getCursorType() + " => " + cursorMovement.getX() + " x " + cursorMovement.getY());
			
		}

		@Override
		public void userMerged(String anywhereId, String secondaryId) {
			
		}

		@Override
		public void iUOrderReceived(String roomCode) {
			
		}

		@Override
		public void conferenceControlsUpdated() {
			
		}

		@Override
		public void pairingCodeUpdated(String pairingCod) {
			
		}

		@Override
		public void appShareUpdated(ANWAppShareData appShareData) {
			Message msg = Message.obtain(handlerGUI,R.id.appShareUpdated);
			msg.obj = appShareData;
			handlerGUI.sendMessage(msg);
		}
		
		@Override
		public void compatibilityCheckedError(String error){
			
		}

		@Override
		public boolean applicationIsInBackground() {
			// The controller is always told that the application is in the foreground while this
			// listener is registered.
			return false;
		}

		@Override
		public void exit() {
			// Calls finish directly on whatever thread delivered the callback, without going
			// through the handler.
			ANWAppShareActivitySP.this.finish();
		}

		@Override
		public void uploadProgress(long completed, Long totalToWrite) {
			
		}

		@Override
		public void meetingRightsUpdated(ANWChatRights chatRight,
				int dataRemoteAuthorizationActions,
				boolean dialInAuthorization) {

		}

		@Override
		public void closeActionsViews() {
			
		}

		@Override
		public void audioMuted(boolean isAudioMuted) {
			
		}

		@Override
		public void audioOnHold(boolean b) {
			
		}

		@Override
		public void recordingStateUpdated(int RecordingState, int PauseState) {
			
		}

		@Override
		public void audioLocked(boolean isAudioLocked) {
			
		}
	}
	
	/////////////////////////////
	/// HANDLER
	/////////////////////////////
	
	private class ANWAppShareActivityHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// Message ids come from R.id values posted by the listener and by updateCurrentSlide;
			// an unknown id is ignored.
			switch (msg.what) {
				case R.id.annotationAdded:
					// An added annotation passes on its refreshAll flag, while a deletion below
					// always passes true; updateAnnotations ignores the flag in both cases.
					updateAnnotations((Boolean)msg.obj);
					break;
				case R.id.annotationDeleted:
					updateAnnotations(true);
					break;
				case R.id.closeSession:
					closeSession();
					break;
				case R.id.currentSlideUpdated:
					updateCurrentSlide();
					break;
				case R.id.chatMessageUpdated:
					notifyNewMessage((String) msg.obj);
					break;
				case R.id.appShareStarted:
					startAppShare();
					break;
				case R.id.appShareStopped:
					stopAppShare();
					break;
				case R.id.updateAnnotationsSP:
					updateAnnotation((Boolean)msg.obj);
					break;
				case R.id.updateCursor:
					updateCursor((ANWCursorMovement)msg.obj);
					break;
				case R.id.updateSlideViewRight:
					updateSlideViewRight();
					break;
				case R.id.appShareUpdated:
					// An appShareUpdated message without data is dropped instead of reaching the
					// view.
					if(msg.obj!=null){
						updateAppShare((ANWAppShareData)msg.obj);
					}
					break;	
			}
		}
		
	}
	
	public void updateAppShare(ANWAppShareData appShareData) {
		shareView.updateAppShareData(appShareData);
	}
	
	private final void notifyNewMessage(String message) {
		// Shows the already formatted text, not a string resource id.
		ANWController.getInstance().showMessage(this, message);
	}
	
	private final void updateAnnotation(boolean refreshAll) {
		// Unlike updateAnnotations, this passes refreshAll through to the view.
		shareView.setAnnotations(ANWConference.getInstance().getAnnotationForCurrentSlide(), refreshAll);
	}
	
	private final void updateCursor(ANWCursorMovement cursorMovement){
		shareView.updateCursor(cursorMovement);
	}
	
	private final void updateSlideViewRight(){
		shareView.updateUserRole();
	}
	
	private void closeSession(){
		ANWDebug.log(TAG,"SESSION CLOSED ON CLOSE POPUP");
		// Finishing here triggers onDestroy, which unregisters the listener and saves the app
		// share state.
		finish();
	}
}
