package com.lanrotor.anywhere.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWCallbackEvent;
import com.lanrotor.anywhere.controller.ANWConstant;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.controller.ANWHttpClientManager;
import com.lanrotor.anywhere.controller.ANWParserCommunication;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;
import com.lanrotor.anywhere.view.ANWProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Class of meeting object
 * Contains all informations of the current meeting
 */
public final class ANWConference {
	/** State of audio conference */
	private boolean audioConference;
	/** User is in audio mode or web mode */
	private boolean userAudioMode;
	/** Meeting Right Audio Console enabled or disabled */
	private boolean audioConsoleRight;
	/** Meeting Right Web Conference enabled or disabled */
	private boolean webConferenceRight;
	/** Viewing rights bit field */
	private int viewingRights;
	/** User rights to display the conference participants list */
	private boolean viewParticipantList;
	/** User rights to display content*/
	private boolean viewContent;
	/** User rights to display Slide thumbnails */
	private boolean viewThumbnails;
	/** State of dialog_recording  */
	private int recordingState;
	/** Type of dialog_recording enabled */
	private int recordingType;
	/** State of microphone  */
	private boolean muteState;
	/** State of on hold call  */
	private boolean holdState;
	/** State of conference, when in this state, no one can join the audio conference */
	private boolean lockState;
	/** State of dial out function */
	private boolean dialoutDisable;
	/** Active web userID */
	private String myWebUserID;
	/** Active audio userID */
	private String myAudioUserID;
	/** Active user name */
	private String myUserName;
	/** Meeting ID */
	private String meetingID;
	/** Meeting title */
	private String meetingTitle;
	/** Welcome page Meeting ID */
	private String welcomePageMeetingID;
	/** Meeting chat rights */
	private ANWChatRights mettingChatRights;
	/** List of connected users/participants */
	private HashMap<String, ANWUser> users;
	/** Merged user and call user id if paired */
	private HashMap<String, String> mergedUsers;
	/** List of slide thumbnails */
	private List<ANWThumbnail> slideThumbnails;
	/** List of annotations */
	private HashMap<String, List<ANWAnnotation>> annotations;
	/** List of messages */
	private HashMap<String, ANWChat> chats;
	/** List of DDI phone number */
	private List<ANWDDIPhoneNumber> phoneNumberDDI;
	/** Appshare data */
	private ConcurrentLinkedQueue<ANWAppShareData> appShareData;
	/** Flag for a keyframe */
	private boolean appShareHasKeyFrame;
	/** Current slide ID */
	private String currentSlideID;
	/** Current slide */
	private Bitmap currentSlide;

	/** Cursor movement */
	private List<ANWCursorMovement> cursorMovements;

	/**
	 * Lock for the current slide ID
	 */
	private String slideIdToken = "slideIdToken";

	/**
	 * Lock for the current slide
	 */
	private String slideToken = "slideToken";

	/**
	 * Lock for the users object
	 */
	private String usersToken = "usersToken";

	/**
	 * Lock for the chat messages
	 */
	private String chatsToken = "chatsToken";

	/**
	 * Lock for the recording state
	 */
	private String recordingToken = "recordingToken";

	/**
	 * Lock for the list of slide thumbnails
	 */
	private String slideThumbnailsLock = "slideThumbnailsLock";

	/**
	 * Lock for the appshare data
	 */
	private String appShareDataToken = "appShareDataToken";

	/**
	 * Lock for the annotations per slide
	 */
	private String annotationsToken = "annotationsToken";
	
	private String cursorMovementsToken = "cursorMovementsToken";
	/** if callmebackpopup must be showned */
	private boolean callMeBackPopupEnabled;
	/** if dial out button must be showned*/
	private boolean audioDialOutEnabled;
	/** if join meeting button must be showned*/
	private boolean dialOutButtonDisplayed;
	/** if recording is allowed */
	private boolean recordingAllowed;
	/** indicate if pairing is optional in meeting */
	private boolean pairingOptional;
	/** meeting pairing code, can be null */
	private String pairingCode;
	/** if has to show/enable "join the call" button */
	private boolean hasToShowJoinTheCall;
	/** if has to show/enable recording */
	private boolean hasToShowRecording = true;
	/** if user is on web conference */
	private boolean webConference = true;
	/** indicates if all participants should be disconnected when moderator exits */
	private boolean disconnectAllWhenModeratorExits;
	/** current meeting rights */
	private ANWMeetingRights meetingRights;

	/**
	 * Static instance
	 */
	private static ANWConference conference = null;

	/**
	 * Debug - Log Tag
	 */
	private static final String TAG = "ANW_Conference";

/* ---------------------------------------------------------------------- */
/* ----------------------------- CONSTRUCTOR ---------------------------- */
/* ---------------------------------------------------------------------- */
	/**
	 * Constructor
	 */
	private ANWConference() {
		init();
	}

	/**
	 * Get static instance
	 */
	public static final synchronized ANWConference getInstance() {
		// The instance is created on first use and again after cleanInstance has reset the static
		// field.
		if ( conference == null )
			conference = new ANWConference();
		return conference;
	}

	
	/**
	 * Initialize all conference datas
	 */
	public final void init() {
		audioConsoleRight     = false;
		webConferenceRight    = false;
		myWebUserID           = "";
		myAudioUserID         = "";
		meetingID             = "";
		welcomePageMeetingID  = "";
		mettingChatRights     = new ANWChatRights();

		// users and mergedUsers are replaced together under one lock so that pairing data never
		// refers to an older user map.
		synchronized(usersToken) {
			users       = new HashMap<String, ANWUser>();
			mergedUsers = new HashMap<String, String>();
		}
		synchronized(slideThumbnailsLock) {
			slideThumbnails = new ArrayList<ANWThumbnail> ();
		}
		synchronized(annotationsToken) {
			annotations     = new HashMap<String, List<ANWAnnotation>>();
		}
		appShareData =  new ConcurrentLinkedQueue<ANWAppShareData>();
		appShareHasKeyFrame = false;
		cursorMovements = new ArrayList<ANWCursorMovement>();
		
		synchronized(chatsToken) {
			chats = new HashMap<String, ANWChat>();
			// Shared public chat stored under the key "". getListPrivateChat tells it apart by its
			// empty user ID, so private chats must never use "" as their ID.
			chats.put("", new ANWChat("", null, null, false, false, false));
		}
	}

	/**
	 * @return the audioConference
	 */
	public boolean isAudioConference() {
		return audioConference;
	}

	/**
	 * @param audioConference the audioConference to set
	 */
	public void setAudioConference(boolean audioConference) {
		this.audioConference = audioConference;
	}

	/**
	 * @return if the user is in audio mode
	 */
	public boolean getUserAudioMode() {
		return userAudioMode;
	}

	/**
	 * Set the user is in audio mode
	 * @param mode  true if user is in audio mode, false otherwise
	 */
	public void setUserAudioMode(boolean mode) {
		userAudioMode = mode;
	}

	/**
	 * Clean conference and all obkects
	 */
	public final void cleanInstance() {
		synchronized(usersToken) {
			users.clear();
			users = null;
			mergedUsers.clear();
			mergedUsers = null;
		}
		synchronized (chatsToken) {
			chats.clear();
			chats = null;
		}
		synchronized (slideThumbnailsLock) {
			slideThumbnails.clear();
			slideThumbnails = null;
		}
		synchronized (annotationsToken) {
			annotations.clear();
			annotations = null;
		}
		// Must run before appShareData is set to null, since clearing reads the queue.
		clearAppShareData();
		appShareData = null;
		cursorMovements.clear();
		cursorMovements = null;
		if(phoneNumberDDI!=null){
			phoneNumberDDI.clear();
			phoneNumberDDI = null;
		}
		synchronized(slideToken) {
			currentSlide = null;
		}
		mettingChatRights = null;
		// After this, the collections of this object are null; later callers must go through
		// getInstance to get a fresh instance.
		conference = null;
	}

	/**
	 * Get app share data copy
	 * @return Shared data
	 */
	public final ANWAppShareData[] getAppShareDataCopy() {
		synchronized (appShareDataToken) {
			ANWAppShareData[] appShareDataArray = appShareData.toArray(new ANWAppShareData[appShareData.size()]);
			return appShareDataArray;
		}
	}

	/**
	 * @param webConferenceRight the webConferenceRight to set
	 */
	public final void setWebConferenceRight(boolean webConferenceRight) {
		this.webConferenceRight = webConferenceRight;
		ANWDebug.log(TAG, "Set Web Conference Right : " + this.webConferenceRight);
	}

	/**
	 * @param audioConsoleRight the audioConsoleRight to set
	 */
	public final void setAudioConsoleRight(boolean audioConsoleRight) {
		this.audioConsoleRight = audioConsoleRight;
		ANWDebug.log(TAG, "Set Audio Console Right    : " + this.audioConsoleRight);
	}

	/**
	 * @param meetingTitle the meetingTitle to set
	 */
	public final void setMeetingTitle(String meetingTitle) {
		this.meetingTitle = meetingTitle;
		ANWDebug.log(TAG, "Set meeting title          : " + this.meetingTitle);
	}
	/**
	 * Define if active user is paired
	 */
	public final boolean amIPaired() {
		boolean paired = false;
		try{
			// Paired means the local web user ID is a key in mergedUsers. Any exception makes the
			// method report false.
			paired = mergedUsers.containsKey(myWebUserID);
		}catch(Exception ex){
			ANWDebug.log(TAG, ex);
		}
		return paired;
	}
	/**
	 * Set active audio user ID
	 * @param myAudioUserID active audio user ID to set
	 */
	public final void setMyAudioUserID(String myAudioUserID) {
		this.myAudioUserID = myAudioUserID;
		ANWDebug.log(TAG, "Set my audio userID        : " + this.myAudioUserID);
	}

	/**
	 * Get user using the audio user ID
	 * @param audioUserID  audio user ID
	 * @return the user or null if not found
	 */
	public final ANWUser getUserWithAudioID(String audioUserID) {
		Map.Entry<String, ANWUser> audiouser;
		ANWUser currentUser;
		ANWUser user = null;
		Iterator<Map.Entry<String, ANWUser>> iter = users.entrySet().iterator();
		while(iter.hasNext()){
			audiouser = iter.next();
			currentUser = audiouser.getValue();	
			// The reference comparison lets a null audioUserID match a user whose audio ID is also
			// null. The loop does not stop at a match, so the last matching user is returned.
			if(currentUser.getAudioUserID() == audioUserID || (audioUserID != null && audioUserID.equals(currentUser.getAudioUserID())))
				user = currentUser;
		}
		return user;
	}

	/**
	 * Search user by web user ID
	 * @param userID  web user ID
	 * @return true if user exists
	 */
	public final boolean userExists(String userID) {
		return users.get(userID) != null;
	}

	/**
	 * Merged user, for pairing
	 * @param userID  web user ID
	 * @param audioUserID  audio user ID
	 */
	public final void mergeUser(String userID, String audioUserID) {
		try{
			// If userID is not in users, the NullPointerException is caught and logged, and
			// mergedUsers is left unchanged.
			users.get(userID).setAudioUserID(audioUserID);
			users.get(userID).setIsPaired(true);
			synchronized (usersToken) {
				mergedUsers.put(userID, audioUserID);
			}
		}catch(Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}

	/**
	 * Add or update user in the list
	 * @param user  user to update
	 */
	public final void updateUser(ANWUser user) {
		try {
			synchronized (usersToken) {
				users.put(user.getUserID(), user);
			}
			ANWDebug.log(TAG, "User saved                 : " + user.getUserID()
			);
		} catch(Exception ex) {
		  ANWDebug.log(TAG, ex);
		}
	}

	/**
	 * Remove user from participants list
	 * @param userID  user ID to remove
	 */
	public final void removeUser(String userID) {
		try {
			users.remove(userID);
			ANWDebug.log(TAG, "User                       : " + userID +" removed.");
			synchronized (usersToken) {
				mergedUsers.remove(userID);
				// mergedUsers maps web ID to audio ID, so the removed ID may be the audio side of
				// a pair. In that case, the web user it was paired with is unpaired.
				if(mergedUsers.containsValue(userID)){
					Iterator<String> i = mergedUsers.keySet().iterator();
					String userKey;
					boolean found = false;
					// Setting found ends the loop right after mergedUsers.remove, so the key set
					// iterator is never advanced after the map has changed.
					while(!found && i.hasNext()){
						userKey = i.next();
						if (mergedUsers.get(userKey).equals(userID)){
							found = true;
							users.get(userKey).setAudioUserID("");
							users.get(userKey).setIsPaired(false);
							mergedUsers.remove(userKey);
						}
					}
				}
			}
			synchronized (chatsToken) {
				chats.remove(userID);
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	/**
	 * Create a copy of the user list and return it
	 * @return User list
	 */
	public final List<ANWUser> getUserList() {
		// A new list is returned, so callers may modify it without affecting users.
		synchronized (usersToken) {
			return new ArrayList<ANWUser>(users.values());
		}
	}

	/**
	 * Update viewing rights
	 * @param viewingRights bit field with viewing right
	 */
	public void setViewingRights(int viewingRights) {
		ANWDebug.log(TAG, "Set Viewing Rights         : " + this.viewingRights);

		this.viewingRights = viewingRights;
		// Bit 1 controls the participant list, bit 2 content and bit 8 thumbnails; bit 4 is not
		// read. For example, 11 (1+2+8) sets all three flags, and 6 sets only viewContent.
		viewParticipantList = ( viewingRights & 1 ) != 0;
		viewContent         = ( viewingRights & 2 ) != 0;
		viewThumbnails      = ( viewingRights & 8 ) != 0;
	}

	/**
	 * Return flag for viewing participant list
	 * @return flag for viewing participant list
	 */
	public boolean getViewParticipantList() {
		return viewParticipantList;
	}

	/**
	 * Return flag for viewing content
	 * @return flag for viewing content
	 */
	public boolean getViewContent() {
		return viewContent;
	}

	/**
	 * Return flag for viewing thumbnails
	 * @return flag for viewing thumbnails
	 */
	public boolean getViewThumbnails() {
		return viewThumbnails;
	}

	/**
	 * Return recording enabled or disabled
	 * @return recording enabled or disabled
	 */
	public int getRecordingState() {
		return recordingState;
	}

	/**
	 * Set the recording state
	 * @param recordingState status of dialog_recording 
	 */
	public void setRecordingState(int recordingState) {
		synchronized (recordingToken) {
			ANWDebug.log(TAG, "Set dialog_recording status       : " + this.recordingState);
			this.recordingState = recordingState;
		}
	}

	/**
	 * Return recording type
	 * @return recording type
	 */
	public int getRecordingType() {
		synchronized (recordingToken) {
			return recordingType;
		}
	}

	/**
	 * Set the recording type
	 * @param recordingType  type of dialog_recording
	 */
	public void setRecordingType(int recordingType) {
		ANWDebug.log(TAG, "Set dialog_recording type       : " + this.recordingType);
		this.recordingType = recordingType;
	}

	/**
	 * Set mute state
	 * @param muteState  mute state to set
	 */
	public void setAudioMuted(boolean muteState) {
		this.muteState = muteState;
		ANWDebug.log(TAG, "Set Mute State             : " + this.muteState);
	}

	/**
	 * @return the current mute state
	 */
	public boolean isMuteState() {
		return muteState;
	}

	/**
	 * Set Hold state
	 * @param holdState Hold state to set
	 */
	public void setAudioOnHold(boolean holdState) {
		this.holdState = holdState;
		ANWDebug.log(TAG, "Set Hold State             : " + this.holdState);
	}

	/**
	 * @return the current Hold state
	 */
	public boolean isHoldState() {
		return holdState;
	}

	/**
	 * Set lock state
	 * @param audioLocked  lock state to set
	 */
	public final void setAudioLocked(boolean audioLocked) {
		this.lockState = audioLocked;
		ANWDebug.log(TAG, "Set audio locked           : " + this.lockState);
	}

	/**
	 * @return the current lock state
	 */
	public boolean isLockState() {
		return lockState;
	}

	/**
	 * Set dialout disable state
	 * @param dialoutDisable  disable dialout
	 */
	public void setDialoutDisable(boolean dialoutDisable) {
		this.dialoutDisable = dialoutDisable;
		ANWDebug.log(TAG, "Set dialout disable        : " + this.dialoutDisable);
	}

	/**
	 * @return current dialout disable state
	 */
	public final boolean dialoutIsDisabled(){
		return dialoutDisable;
	}

	/**
	 * @return the meetingID
	 */
	public String getMeetingID() {
		return meetingID;
	}

	/**
	 * Set the meetingID
	 * @param meetingID  the meetingID to set
	 */
	public final void setMeetingID(String meetingID) {
		this.meetingID = meetingID;
		ANWDebug.log(TAG, "set meeting ID             : " + this.meetingID);
	}

	/**
	 * Add a new thumbnail 
	 * @param url  URL of the slide
	 */
	public final void addSlideThumbnail(String url){
		ANWDebug.log(TAG, "Add thumbnail for url      : "+ url);
		ANWThumbnail thumbnail = new ANWThumbnail(url);
		synchronized (slideThumbnailsLock) {
			slideThumbnails.add(thumbnail);
		}
	}

	/**
	 * Update the thumbnail bitmap
	 * @param url  URL of the slide
	 * @param slideThumbnail  bitmap to set
	 */	
	public final void updateSlideThumbnail(String url, Bitmap slideThumbnail){
		ANWDebug.log(TAG, "Update thumbnail for url   : "+ url);
		ANWThumbnail[] thumbnails;
		synchronized (slideThumbnailsLock) {
			// Takes a snapshot under the lock and searches it outside. Only the first thumbnail
			// with this URL gets the bitmap.
			thumbnails = slideThumbnails.toArray(new ANWThumbnail[slideThumbnails.size()]);
		}
		for (ANWThumbnail thumbnail : thumbnails) {
			if(url.equals(thumbnail.getUrl())){
				thumbnail.setBitmap(slideThumbnail);
				break;
			}
		}
	}

	/**
	 * Remove the thumbnail from the list
	 * @param contentID  content ID of the thumbnail
	 */
	public final void removeSlideThumbnail(String contentID) {
		ANWDebug.log(TAG, "Remove thumbnail ContentID : " + contentID);
		ANWThumbnail[] thumbnails;
		synchronized (slideThumbnailsLock) {
			thumbnails = slideThumbnails.toArray(new ANWThumbnail[slideThumbnails.size()]);
		}
		// Only the first thumbnail with this content ID is removed.
		for (ANWThumbnail thumbnail : thumbnails) {
			if (contentID.equals(thumbnail.getContentID())) {
				synchronized (slideThumbnailsLock) {
					slideThumbnails.remove(thumbnail);
				}
				break;
			}
		}
	}

	/**
	 * Move a thumbnail to the specified position in list
	 * @param contentID  slide content ID
	 * @param pos  new position
	 */
	public final void moveSlideThumbnail(String contentID, int pos){
		ANWDebug.log(TAG, "Move thumbnail contentID   : " + contentID);
		ANWThumbnail thumbnail;
		// The list is walked from the end, and after the insert at pos the original element sits
		// at i+1 when i > pos. For example, moving C from [A,B,C] to pos 0 gives [C,A,B,C], then
		// removing index 3 gives [C,A,B]. pos must lie between 0 and size, otherwise add throws.
		for (int i = slideThumbnails.size() - 1; i >= 0 ; i--) {
			thumbnail = null;
			synchronized (slideThumbnailsLock) {
				// Guards against the list shrinking between the size read and this get.
				if(i<slideThumbnails.size())
					thumbnail = slideThumbnails.get(i);
				if(thumbnail!=null && thumbnail.getContentID().equals(contentID)){
					slideThumbnails.add(pos, thumbnail);
					if(i>pos)
						slideThumbnails.remove(i+1);
					else
						slideThumbnails.remove(i);
				}
			}
		}
	}

	/**
	 * Insert a new folder at the end of the list
	 * @param folderID  folder ID
	 * @param folderName  folder name
	 */
	public final void insertFolder(String folderID, String folderName) {
		ANWThumbnail thumbnail = new ANWThumbnail(folderID, folderName);
		synchronized(slideThumbnailsLock) {
			slideThumbnails.add(thumbnail);
		}
	}

	/**
	 * Set the current slide
	 * @param currentSlide  slide bitmap
	 */
	public final void setSlide(Bitmap currentSlide) {
		synchronized (slideToken) {
			ANWDebug.log(TAG, "Set slide");
			this.currentSlide = currentSlide;
		}
	}

	/**
	 * @return current slide
	 */
	public final Bitmap getCurrentSlide(){
		synchronized (slideToken) {
			ANWDebug.log(TAG, "Get slide");
			return currentSlide;
		}
	}

	/**
	 * Clear messages from the list
	 */
	public final void clearChatMessages() {
		try {
			synchronized (chatsToken) {
				for(ANWChat chat : chats.values()) {
					chat.clear();
				}
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	/**
	 * @return current participants list
	 */
	public final List<ANWUser> getParticipantsList(){
		List<ANWUser> participants;
		try {
			String[] users;
			synchronized (usersToken) {
				users = mergedUsers.keySet().toArray(new String[mergedUsers.size()]);
				participants = new ArrayList<ANWUser>(this.users.values());
			}
			ANWUser user;
			for(String userID : users) {
				user = this.users.get(userID);
				// Each merged pair appears once in the result. When the web user's call type is 0,
				// the paired audio entry is dropped; otherwise the web entry itself is dropped.
				// Any exception, such as a merged ID no longer present in users, makes the method
				// return null.
				if(user.getCallType()==0)
					participants.remove(this.users.get(mergedUsers.get(userID)));
				else
					participants.remove(user);
			}
		}catch(Exception e){
			ANWDebug.log(TAG, e.toString(), ANWDebug.eSeverityType.ERROR);
			participants = null;
		}
		return participants;
	}

	/**
	 * @return the webConference
	 */
	public boolean isWebConference() {
		return webConference;
	}

	/**
	 * @param webConference the webConference to set
	 */
	public void setWebConference(boolean webConference) {
		this.webConference = webConference;
	}

	/**
	 * Get userID using username
	 * @param userName
	 * @return userID or null if not found
	 */
	public final String getUserIDFromUserName(String userName) {
		List<ANWUser> usersAux = null;

		synchronized (usersToken) {
			usersAux = new ArrayList<ANWUser>(this.users.values());
		}

		for (ANWUser user : usersAux) {
			// Only users with call type 0 are matched, and the first match wins. userName must not
			// be null.
			if (user.getCallType()==0 && userName.equals(user.getUserName())) {
				return user.getUserID();
			}
		}

		return null;
	}

	/**
	 * Add a new message to chat list
	 * @param message  ANWMessage object
	 * @param userID  recipient user ID
	 * @param audioID  second recipient ID
	 * @param isPrivateMessage  if the message is private
	 * @param forModerators if message is for moderators only
	 * @param forPresenters if message is for presenters only
	 */
	public final void addChatMessage(ANWMessage message, String userID, String audioID, boolean isPrivateMessage, boolean forModerators, boolean forPresenters) {
		// Public messages always go to the shared chat stored under the key "", which init
		// creates.
		if (!isPrivateMessage) {
			ANWChat chat = getChat("", userID, null, isPrivateMessage, false, false);
			chat.addMessage(message);
		} else {
			ANWChat chat = getChat(message.getUserID(), userID, audioID, isPrivateMessage, forModerators, forPresenters);
			chat.addMessage(message);
		}
	}

	public final ANWChat getChat(String senderID, String userID, String audioID, boolean isPrivateMessage, boolean forModerators, boolean forPresenters) {
		synchronized (chatsToken) {
			// A non-null audio ID takes precedence over the sender ID as the chat identity.
			String id = (audioID!=null?audioID:senderID);
			ANWUser user = getUser(id, false);
			String key;
			ANWChat chat;
			// "-1" stands for the moderators group and "-2" for the presenters group. The key is id +
			// "_" + group. For example, a non-moderator "42" gives "42_-1", while a moderator, or an
			// unknown sender when the user map holds exactly one user, collapses to "-1_-1".
			if(forModerators || id.equals("-1")){
				forModerators = true;
				key = "-1";
				if(user!=null && user.isModerator()) {
					id = key;
				} else if(user==null && users.size() == 1){
					id = "-1";
				}
				key = id+"_"+key;
				chat = chats.get(key);
			}else if(forPresenters || id.equals("-2")){
				forPresenters = true;
				key = "-2";
				if(user!=null && user.isPresenter()){
					id = key;
				} else if(user==null && users.size() == 1){
					id = "-2";
				}
				key = id+"_"+key;
				chat = chats.get(key);
			}else{
				key = id;
				chat = chats.get(id);
			}
			// A missing chat is created and stored under the same key format that the lookup above
			// used, so the next call finds it. Lookup and insertion run under chatsToken.
			if (chat == null) {
				chat = new ANWChat(id, userID, audioID, isPrivateMessage, forModerators, forPresenters);
			
				if(forModerators){
					key = id+"_"+"-1";
					chats.put(key, chat);
				}else if(forPresenters){
					key = id+"_"+"-2";
					chats.put(key, chat);
				}else{
					chats.put(id, chat);
				}
			}
			return chat;
		}
	}
	/**
	 * @return the myUserName
	 */
	public String getMyUserName() {
		return myUserName;
	}

	/**
	 * @param myUserName the myUserName to set
	 */
	public void setMyUserName(String myUserName) {
		this.myUserName = myUserName;
	}

	/**
	 * Get user name using user ID
	 * @param userID  user ID
	 * @return the user name or null if not found
	 */
	public final String getUserName(String userID) {
		String name = null;
		ANWUser user = users.get(userID);
		if (user != null)
			name = user.getUserName();
		return name;
	}

	/**
	 * Return private chat list
	 * @return private chat list
	 */
	private final List<ANWChat> getListPrivateChat() {
		List<ANWChat> chats = new ArrayList<ANWChat>();

		synchronized (chatsToken) {
			for(ANWChat chat : this.chats.values()) {
				// Every chat except the public one created in init counts as private.
				if(!"".equals(chat.getUserID())) {
					chats.add(chat);
				}
			}
		}

		return chats;
	}

	/**
	 * @return chat list
	 */
	public final List<ANWChat> getChatList(){
		synchronized (chatsToken) {
			ANWDebug.log(TAG, "Get chat list (Chat size)  : " + chats.size());
			return new ArrayList<ANWChat>(chats.values());
		}
	}

	/**
	 * Search in thumbnail list that a thumbnail has a bitmap
	 * @param url  URL of the slide
	 * @return true if the thumbnail has a bitmap
	 */
	public final boolean slideThumbnailsBitmapAlreadyDownloaded(String url) {
		ANWThumbnail[] thumbnails;
		synchronized (slideThumbnailsLock) {
			thumbnails = slideThumbnails.toArray(new ANWThumbnail[slideThumbnails.size()]);
		}
		for (ANWThumbnail thumbnail : thumbnails) {
			// Only the first thumbnail with this URL is checked; an unknown URL gives false.
			if (thumbnail.getUrl().equals(url)) {
				return thumbnail.getBitmap() != null;
			}
		}
		return false;
	}

	/**
	 * Add or update the annotation to the list
	 * @param annotation  annotation to set
	 * @retrun Boolean that said if we need to refresh the UI
	 */
	public final boolean addAnnotation(ANWAnnotation annotation){
		// Annotations are grouped by content ID. An annotation with the same annotation ID is
		// replaced, and true is returned only when such a replacement happened.
		List<ANWAnnotation> annotations;
		boolean refreshNeed = false;

		synchronized (annotationsToken) {
			annotations = this.annotations.get(annotation.getContentID());
			if(annotations !=null){
				for (ANWAnnotation a : annotations) {
					if (annotation.getAnnotationID().equals((a.getAnnotationID()))){
						// The break right after remove keeps the for-each loop from touching the
						// modified list again.
						annotations.remove(a);
						refreshNeed = true;
						break;
					}
				}
			}else{
				annotations = new ArrayList<ANWAnnotation>();
			}
			annotations.add(annotation);
			this.annotations.put(annotation.getContentID(), annotations);
		}

		return refreshNeed;
	}

	/**
	 * Delete the annotation from list
	 * @param contentID  content ID of the slide
	 * @param annotationID  ID of the annotation to delete
	 */
	public final void deleteAnnotation(String contentID, String annotationID){
		// An empty annotation ID removes every annotation of the content.
		if(annotationID.length() == 0)
		{
			synchronized (annotationsToken) {
				annotations.remove(contentID);
			}
		}
		else
		{
			List<ANWAnnotation> newAnnotationList = new ArrayList<ANWAnnotation>();
			List<ANWAnnotation> annotationsList;

			synchronized (annotationsToken) {
				// A content without a list has no annotation to delete.
				if (annotations.get(contentID) == null)
					return;
				annotationsList = new ArrayList<ANWAnnotation>(
								 annotations.get(contentID));

				for (ANWAnnotation annotation : annotationsList){
					if(!annotationID.equals(annotation.getAnnotationID()))
					{
						newAnnotationList.add(annotation);
					}
				}
				annotations.put(contentID, newAnnotationList);
			}
		}
	}

	/**
	 * @return the annotations for the current slide
	 */
	public final List<ANWAnnotation> getAnnotationForCurrentSlide(){
		// Returns the stored list itself, or null when the current slide has no annotations.
		return annotations.get(currentSlideID);
	}

	/**
	 * @return copy of the thumnail list
	 */
	public final List<ANWThumbnail> getSlideThumbnailsList() {
		List<ANWThumbnail> thumbnails;
		synchronized (slideThumbnailsLock) {
			thumbnails = new ArrayList<ANWThumbnail>(slideThumbnails);
		}

		// The loop runs backwards so that removing by index does not skip the following element.
		for (int i=thumbnails.size()-1; i>=0; i--) {
			ANWThumbnail thumbnail = thumbnails.get(i);
			// Remove folder
			if(thumbnail.isFolder()) {
				thumbnails.remove(i);
			}
		}
		
		return thumbnails;
	}
	
	/**
	 * Get the keyframe data
	 * @return ANWAppShareData - a ANWAppShareData or null
	 */
	private final ANWAppShareData getKeyFrame() {
		ANWAppShareData keyFrame = null;
		// Returns the first key frame in queue order, or null when the flag is not set or no
		// queued entry is a key frame.
		if (appShareHasKeyFrame()) {
			for (ANWAppShareData appShareData : appShareData) {
				if (appShareData.isKeyFrame()) {
					return appShareData;
				}
			}
		}
		return keyFrame;
	}

	/**
	 * Clear the app share data
	 */
	public final void clearAppShareData() {
		clearAppShareData(true);
	}

	/**
	 * Clear the app share data, keep the keyframe optionnaly
	 */
	public final void clearAppShareData(boolean clearKeyFrame) {
		ANWDebug.log(TAG, "clearAppShareData: " + appShareData.size());
		ANWAppShareData[] data;
		synchronized (appShareDataToken) {
			// getAppShareDataCopy synchronizes on the same monitor again. Java monitors are
			// reentrant, so the nested call does not block.
			data = getAppShareDataCopy();

			if (clearKeyFrame) {
				// The key-frame flag is not reset here, so data that is not a key frame is still
				// accepted after a full clear.
				appShareData.clear();
			} else {
				ANWAppShareData keyFrame = getKeyFrame();
				appShareData.clear();
				if (keyFrame != null) {
					ANWDebug.log(TAG, "clearAppShareData: keep the KeyFrame");
					// Re-adding the kept key frame goes through the key-frame path of
					// addAppShareData. That path clears the already emptied queue once more and
					// sets the key-frame flag before appending the frame, so the frame ends up as
					// the only entry.
					addAppShareData(keyFrame);
				}
			}
		}

		// Entries are cancelled only after the lock is released, working on the snapshot taken
		// before the clear. When the key frame is kept, key frames are skipped so the kept one is
		// not cancelled.
		for (ANWAppShareData a : data) {
			if (clearKeyFrame || !a.isKeyFrame()) {
				a.setCancelledValue(true);
			}
		}
	}

	public final void waitAppShareData() throws InterruptedException {
		synchronized (appShareDataToken) {
			// Blocks until appShareImageDownloaded calls notifyAll, with no timeout. A wait can
			// also return without a notify, so callers must re-check the queue after it returns.
			appShareDataToken.wait();
		}
	}

	public final void logAppShareDataSize() {
		// Logged as a warning once the queue holds 15 or more entries.
		ANWDebug.log(TAG, "APPSHARE DATA COLLECTION SIZE = " + appShareData.size(), (appShareData.size() < 15) ? ANWDebug.eSeverityType.VERBOSE : ANWDebug.eSeverityType.WARN);
	}
	
	public final ANWAppShareData appShareDataPeek() {
		return appShareData.peek();
	}
	
	public final ANWAppShareData appShareDataPoll() {
		return appShareData.poll();
	}

	public final boolean appShareHasKeyFrame() {
		return this.appShareHasKeyFrame;
	}
	
	private final void setAppShareHasKeyFrame(boolean value) {
		this.appShareHasKeyFrame = value;
	}
	
	/**
	 * Add new data in the app share data collection
	 * @param data
	 */
	public final void addAppShareData(ANWAppShareData data) {
		// A new key frame first clears and cancels everything queued, so the queue restarts from
		// that frame. Data that is not a key frame is dropped until the first key frame has
		// arrived.
		if (data.isKeyFrame()) {
			ANWDebug.log(TAG, "New KeyFrame (clear AppShareData): " + data.getImgFileName());
			clearAppShareData();
			setAppShareHasKeyFrame(true);
		} else if(!appShareHasKeyFrame()) {
			ANWDebug.log(TAG, "Wait a KeyFrame, don't top_bar_add this AppShare data: " + data.getImgFileName());
			return;
		}
		ANWDebug.log(TAG, "Add AppShare data: " + data.getImgFileName());
		synchronized (appShareDataToken) {
			appShareData.add(data);
		}
	}
	
	/**
	 * Update the bitmap on app share data when downloaded
	 * @param fullName
	 * @param bitmap
	 */
	public final void appShareImageDownloaded(String fullName, Bitmap bitmap) {
		// ConcurrentLinkedQueue iterators are weakly consistent and never throw
		// ConcurrentModificationException, so this loop needs no lock. Only the first entry with
		// this file name gets the bitmap, and then waiters are woken.
		for (ANWAppShareData a : appShareData) {
			if (fullName.equals(a.getImgFileName())) {
				ANWDebug.log(TAG, "ADD IMAGE TO APPSHARE DATA = " + fullName, ANWDebug.eSeverityType.DEBUG);
		 		a.setBitmap(bitmap);
		 		synchronized (appShareDataToken) {
		 			appShareDataToken.notifyAll();
		 		}
		 		return;
			}
		}
		ANWDebug.log(TAG, "IMAGE NOT ADDED TO APPSHARE DATA = " + fullName, ANWDebug.eSeverityType.DEBUG);
   	}
	
	public final void appShareImageCanceled(String fullName) {
		for (ANWAppShareData a : appShareData) {
			if (fullName.equals(a.getImgFileName())) {
				// A failed key frame is downloaded again instead of being cancelled, because later
				// data cannot be shown without it. Each cancellation of a key frame starts another
				// download.
				if(a.isKeyFrame()){
					ANWDebug.log(TAG, "APPSHARE: Attempt new download of KeyFrame: " + a.getImgFileName());
					ANWController.getInstance().downloadAppShareImage(a);
				}else{
					ANWDebug.log(TAG, "APPSHARE: Cancel data: " + a.getImgFileName());
					a.setCancelledValue(true);
					return;
				}
				return;
			}
		}
	}
	/**
	 * @return true if the current user is a moderator
	 */
	public final boolean userIsModerator(){
		ANWUser user = users.get(myWebUserID);
		if(user!=null){
			return user.isModerator();
		}
		return false;
	}

	/**
	 * @return true if the current user is a presenter
	 */
	public final boolean userIsPresenter(){
		ANWUser user = users.get(myWebUserID);
		if(user!=null){
			return user.isPresenter();
		}
		return false;
	}

	/**
	 * @return true if the current user is a participant
	 */
	public final boolean userIsParticipant(){
		ANWUser user = users.get(myWebUserID);
		if(user!=null){
			return user.isParticipant();
		}
		return false;
	}
	
	/**
	 * @return true if at least one user has an audio ID or a phone number
	 */
	public final boolean audioUsersConnected(){	
		List<ANWUser> users;	
		try{
			synchronized (usersToken) {
				users = new ArrayList<ANWUser>(this.users.values());
			}
			ANWUser user;
			//Check the users
			for(int i=users.size()-1; i>=0; i--){
				user = users.get(i);
				//Check if the user has an audio ID or a phone number
				if(!ANWUtil.isEmpty(user.getAudioUserID()) || !ANWUtil.isEmpty(user.getPhone()))
					return true;
			}
			
		}catch(Exception e){
			// Any exception reports that no audio users are connected.
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	/**
	 * @return true if you can see the user list, false otherwise
	 */
	public final boolean userListAllowed(){
		// Always true; the call is only logged.
		ANWDebug.log(TAG, "User list allowed");
		return true;
	}
	
	/**
	 * set if has to show join the call
	 * @param hasToShowJoinTheCall
	 */
	public void setHasToShowJoinTheCall(boolean hasToShowJoinTheCall) {
		this.hasToShowJoinTheCall = hasToShowJoinTheCall;
	}
	/**
	 * @return hasToShowJoinTheCall
	 */
	public boolean hasToShowJoinTheCall() {
		return hasToShowJoinTheCall;
	}
	/**
	 * set if recording has to be shown
	 * @param hasToShowRecording
	 */
	public void setHasToShowRecording(boolean hasToShowRecording) {
		this.hasToShowRecording = hasToShowRecording;
	}
	
	/**
	 * @return hasToShowRecording
	 */
	public boolean hasToShowRecording() {
		return hasToShowRecording;
	}
	
	public String getPairingCode() {
		return pairingCode;
	}

	public final void setPairingCode(String pairingCode) {
		this.pairingCode = pairingCode;
		ANWDebug.log(TAG, "Set pairing code           : " + this.pairingCode);
	}

	/**
	 * Add cursor data in cursor movement collection
	 * @param cursorMovement
	 */
	public final void addCursorMovementData(ANWCursorMovement cursorMovement) {
		ANWDebug.log(TAG, "Add cursor movement data");
		synchronized (cursorMovementsToken) {
			cursorMovements.add(cursorMovement);
		}
		updateCursorMovementData();
	}
	/**
	 * Update cursor data in cursor movement collection
	 */
	public final void updateCursorMovementData() {
		ANWCursorMovement cursorMovement = null;
		synchronized (cursorMovementsToken) {
			// Only the oldest movement is handled per call. Because each add is followed by one
			// update, the queue does not grow.
			if(cursorMovements.size() > 0) {
				cursorMovement = cursorMovements.remove(0);
			}
		}
		if(cursorMovement != null) {
			String cursorType = cursorMovement.getCursorType();
			int stateCursor = ANWCacheCursor.CACHE.getStateCursor(cursorType);
			// In any other cache state the movement is discarded.
			switch (stateCursor) {
			// Cursor not yet cached
			case 2:
				ANWDebug.log(TAG, "downloadCursor");
				ANWController.getInstance().downloadCursor(cursorType);
				break;
			// Cursor available
			case 0:
				ANWDebug.log(TAG, "drawCursor");
				ANWController.getInstance().drawCursor(cursorMovement);
				break;

			default:
				break;
			}
		}
	}
	
	public final List<ANWDDIPhoneNumber>	getDDIPhoneNumberList(final Context context) {
		return getDDIPhoneNumberList(context, null);
	}
	/**
	 * Get list of ddi phone number
	 * @return phoneNumberDDI
	 */
	public final List<ANWDDIPhoneNumber>	getDDIPhoneNumberList(final Context context, ANWCallbackEvent event) {
		List<ANWDDIPhoneNumber> ddiPhoneNumbers = null;
		// While the list is not loaded, this starts an asynchronous request, hands the event to it
		// and returns null. Once the list is loaded, the event is finished at once and the
		// deduplicated list is returned.
		if(phoneNumberDDI==null) {
			String url = String.format("https://%1$s/mobile/GetPhoneNumbersList.aspx?WebLogin=%2$s&MPIN=%3$s", ANWController.getInstance().getMwpServer(), ANWConstant.CONFERENCE, ANWConstant.PIN);
			
			ANWHttpClientManager.getInstance().executeRequestAsync(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response){
						ANWParserCommunication.parseHttpResponse(6, response, url);
				}
			}, event);
			
			// The progress dialog is shown only when a context is given; the request is sent
			// either way.
			if(context!=null){
				ANWProgressDialog.getInstance.showProgressDialog(context, context.getString(R.string.wait_for_ddi_phone_number), 6, null);
			}
		}
		else{
			if(event!=null) {
				event.onFinish();
			}
			ddiPhoneNumbers = getDDIPhoneNumberUnique();
		}
		return ddiPhoneNumbers;
			
	}

	public final void initMeetingRights(final Context context, ANWCallbackEvent event)
	{
		try
		{
			String urlSettings = String.format("https://%1$s/anw_Settings.aspx", 
					ANWController.getInstance().getUrlServer());
			
			ANWHttpClientManager.getInstance().executeRequestAsync(urlSettings, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response){
						ANWParserCommunication.parseHttpResponse(12, response, urlSettings);
				}
			}, event);
			
			// A null context throws here and is caught and logged after the request has already
			// been sent.
			ANWProgressDialog.getInstance.showProgressDialog(context, context.getString(R.string.settings_update), 12, null);
		}
		catch(Exception e)
		{
			ANWDebug.log(TAG, e);
		}
	}
	
	/**
	 * remove double dial out number in country code
	 */
	private final List<ANWDDIPhoneNumber> getDDIPhoneNumberUnique() {
		List<ANWDDIPhoneNumber> ddiPhoneNumberUnique = new ArrayList<ANWDDIPhoneNumber>();
		List<String> listCountryCode = new ArrayList<String>();
		ANWDDIPhoneNumber curDDIPhoneNumber; 
		int count=phoneNumberDDI.size();
		String cc;
		for(int i=0; i<count; i++){
			curDDIPhoneNumber=phoneNumberDDI.get(i);
			cc=curDDIPhoneNumber.getCountryCode();
			// Keeps the first number for each country code in list order. For example, [FR a, FR
			// b, DE c] gives [FR a, DE c].
			if(!listCountryCode.contains(cc)){
				ddiPhoneNumberUnique.add(curDDIPhoneNumber);
				listCountryCode.add(cc);
			}
		}
		listCountryCode.clear();
		return ddiPhoneNumberUnique;
	}
	/**
	 * Set the list of ddi phone number
	 * @param phoneNumberDDI  the phoneNumberDDI to set
	 */
	public final void setDDIPhoneNumberList(List<ANWDDIPhoneNumber> phoneNumberDDI) {
		this.phoneNumberDDI=phoneNumberDDI;
	}
	
	/**
	 * get the dial out number(s) from the code country code
	 */
	public final List<ANWDDIPhoneNumber> getDDIPhoneNumberFromCountryCode(String countryCode) {
		List<ANWDDIPhoneNumber> ddiPhoneNumber = null;
		// Returns null while no list is loaded, but an empty list when it is loaded and has no
		// number for this country code.
		if(phoneNumberDDI!=null){
			ddiPhoneNumber = new ArrayList<ANWDDIPhoneNumber>();
			for(ANWDDIPhoneNumber host : phoneNumberDDI){
				if(countryCode.equals(host.getCountryCode()))
					ddiPhoneNumber.add(host);
			}
		}
		return ddiPhoneNumber;
	}

	/**
	 * @param isPublicChat true for public chat
	 * @param userId       destination user ID for private chat
	 * @return state of chat
	 */
	public final boolean chatAllowed(boolean isPublicChat, String userId) {
		// Allowed by default, so a missing local web user ID, or a local user not found in users,
		// allows chat.
		boolean allowed = true;

		try {
			ANWChatRights rights = getMeetingChatRights();
			ANWUser user2 = null;

			if(!ANWUtil.isEmpty(userId)) {
				user2 = getUser(userId, false);
			}

			String myUserID = getMyWebUserID();

			if (myUserID != null && myUserID.length() > 0) {
				ANWUser user = getUser(myUserID, false);

				if (isPublicChat) {
					if (user != null && !user.isModerator() && !rights.isPublicChatAllowed()) {
						allowed = false;
					}
				} else {
					if (user != null && !user.isModerator() && !rights.isPrivateChatAllowed()) {
						allowed = false;
						if (user2 != null && "-1".equals(user2.getUserID()) && rights.isChatToModeratorsAllowed()) {
							allowed = true;
						}else if (user2 != null && "-2".equals(user2.getUserID()) && rights.isChatToPresentersAllowed()) {
							allowed = true;
						}
					}

					// A participant recipient re-enables private chat when private chat is
					// allowed, whatever the checks above decided.
					if (user2 != null && user2.isParticipant() && rights.isPrivateChatAllowed()) {
						allowed = true;
					}
				}
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
			// Any exception denies chat.
			allowed = false;
		}
		return allowed;
	}
	/**
	 * get current meeting chat rights
	 * @return the mettingRights
	 */
	public final ANWChatRights getMeetingChatRights() {
		return mettingChatRights;
	}
	/**
	 * Load chat's rights
	 * @param rightsValue chat's rights
	 */
	public void setMeetingChatRights(int rightsValue) {
		mettingChatRights.setChatRights(rightsValue);
		ANWDebug.log(TAG, "Set Chat Rights");
		ANWDebug.log(TAG, "Chat to moderator allowed  : " + mettingChatRights.isChatToModeratorsAllowed());
		ANWDebug.log(TAG, "Chat to presenters allowed : " + mettingChatRights.isChatToPresentersAllowed());
		ANWDebug.log(TAG, "Public chat allowed        : " + mettingChatRights.isPublicChatAllowed());
		ANWDebug.log(TAG, "Private chat allowed       : " + mettingChatRights.isPrivateChatAllowed());
	}
	/**
	 * Get user using the user ID
	 * @param userID  user ID
	 * @param createIfNotExists  if true will create the user if doesn't exist
	 * @return the user or null if not found
	 */
	public final ANWUser getUser(String userID, boolean createIfNotExists) {
		ANWUser user = users.get(userID);
		// A created user is not added to users; callers must call updateUser to store it.
		if (user == null && createIfNotExists) {
			ANWDebug.log(TAG, "User creation          : " + userID);
			user = new ANWUser(userID);
		}
		return user;
	}

	/**
	 * @return the myWebUserID
	 */
	public final String getMyWebUserID() {
		return myWebUserID;
	}

	/**
	 * Set active web user ID
	 * @param myWebUserID active web user ID to set
	 */
	public final void setMyWebUserID(String myWebUserID) {
		this.myWebUserID = myWebUserID;
		ANWDebug.log(TAG, "Set my web userID          : " + this.myWebUserID);
	}

	/**
	 * Check if private Chat is Allowed with moderators
	 * @return boolean true if the chat is allowed
	 */
	public final boolean privateChatAllowedWithModerators() {
		boolean chatAllowed = false;
		// Pseudo-user for the moderators group, with the same "-1" ID that getChat uses.
		ANWUser user = new ANWUser("-1");
		chatAllowed = privateChatAllowedWithThisUser(user);
		return chatAllowed;
	}
	
	/**
	 * Check if private Chat is Allowed with presenters
	 * @return boolean true if the chat is allowed
	 */
	public final boolean privateChatAllowedWithPresenters() {
		boolean chatAllowed = false;
		// Pseudo-user for the presenters group, with the same "-2" ID that getChat uses.
		ANWUser user = new ANWUser("-2");
		chatAllowed = privateChatAllowedWithThisUser(user);
		return chatAllowed;
	}
	
	
	/**
	 * Check if private Chat is Allowed with this participant
	 * @param participant
	 * @return true if the chat is allowed
	 */
	public final boolean privateChatAllowedWithThisUser(ANWUser participant) {
		boolean chatAllowed=false;
		if(participant!=null){
			try{
				// The name suggests a moderator, but this is the local user's web ID, whatever
				// that user's role. Unlike chatAllowed, an empty ID here gives false.
				String moderatorWebUserID = getMyWebUserID();
				ANWChatRights rights=getMeetingChatRights();
				boolean chatAllowedWithModeratorAllowed = rights.isChatToModeratorsAllowed();
				boolean chatAllowedWithPresentersAllowed = rights.isChatToPresentersAllowed();
				if (moderatorWebUserID != null && moderatorWebUserID.length() > 0) {
					ANWUser moderator = getUser(moderatorWebUserID, false);
					
					if (rights.isPrivateChatAllowed())
						chatAllowed = true;
	
					if (moderator != null && !moderator.isModerator()
							&& !rights.isPrivateChatAllowed()) {
						chatAllowed = false;
						if ("-1".equals(participant.getUserID())&& chatAllowedWithModeratorAllowed) {
							chatAllowed = true;
						}else if ("-2".equals(participant.getUserID())&& chatAllowedWithPresentersAllowed) {
							chatAllowed = true;
						}
					}
	
					if (participant.isParticipant() && rights.isPrivateChatAllowed()) {
						chatAllowed = true;
					} else if (moderator != null && moderator.isModerator()) {
						chatAllowed = true;
					}
				}
			}catch(Exception ex){
				ANWDebug.log(TAG, ex);
				chatAllowed = false;
			}
			
		}
		return chatAllowed;
	}


	/**
	 * check if current slide is the welcome page or not
	 * @return true if current slide is welcome page
	 */
	public final boolean currentSlideIsTheWelcomePage() {
		boolean returnValue = true; //Default value is TRUE
		String currentSlideID = getCurrentSlideID();
		// A null ID, "0" or the welcome page ID all count as the welcome page.
		if (currentSlideID != null && !currentSlideID.equals("0") && !currentSlideID.equals(getWelcomePageMeetingID()))
			returnValue = false;
		return returnValue;
	}

	/**
	 * @return current slide ID
	 */
	public final String getCurrentSlideID() {
		// The slide ID has its own lock, separate from slideToken, so reading it never waits on
		// bitmap updates.
		synchronized (slideIdToken) {
			return currentSlideID;
		}
	}

	/**
	 * Set the current slide ID
	 * @param currentSlideID the current slide ID to set
	 */
	public final void setCurrentSlideID(String currentSlideID) {
		synchronized (slideIdToken) {
			this.currentSlideID = currentSlideID;
		}
	}

	/**
	 * Get the welcome page meeting ID
	 * @return welc_page_meeting_id
	 */
	public String getWelcomePageMeetingID() {
		return welcomePageMeetingID;
	}

	public final void setWelcomePageMeetingID(String welcome_page_meeting_id) {
		welcomePageMeetingID = welcome_page_meeting_id;
		ANWDebug.log(TAG, "Set welcome page MeetingID : " + welcomePageMeetingID);
	}

	/**
	 * get if callmebackpopup is enabled
	 * @return true if has to be showned
	 */
	public boolean isCallMeBackPopupEnabled() {
		return callMeBackPopupEnabled;
	}

	public void setCallMeBackPopupEnabled(boolean callMeBackPopupEnabled) {
		this.callMeBackPopupEnabled = callMeBackPopupEnabled;
	}

	/**
	 * @return if dialout is enabled
	 */
	public boolean isAudioDialOutEnabled() {
		return audioDialOutEnabled;
	}

	public void setAudioDialOutEnabled(boolean audioDialOutEnabled) {
		this.audioDialOutEnabled = audioDialOutEnabled;
	}

	/** 
	 * @return if dial out button mus be showned or not
	 */
	public boolean isDialOutButtonDisplayed() {
		return dialOutButtonDisplayed;
	}

	public void setDialOutButtonDisplayed(boolean dialOutButtonDisplayed) {
		this.dialOutButtonDisplayed = dialOutButtonDisplayed;
	}

	/**
	 * @return true if recording is allowed
	 */
	public boolean isRecordingAllowed() {
		return recordingAllowed;
	}

	public void setRecordingAllowed(boolean recordingAllowed) {
		this.recordingAllowed = recordingAllowed;
	}

	/**
	 * 
	 * @return true if pairing is optional
	 */
	public boolean isPairingOptional() {
		return pairingOptional;
	}

	public void setPairingOptional(boolean pairingOptional) {
		this.pairingOptional = pairingOptional;
	}

	/**
	 * Returns whether to disconnect all participants
	 * when moderator exits.
	 * @return true to disconnect all when mod exits, false otherwise.
	 */
	public boolean isDisconnectAllWhenModeratorExits() {
		return disconnectAllWhenModeratorExits;
	}

	/**
	 * Sets whether to disconnect all participants when moderator exits.
	 * @param disconnectAllParticipantsWhenModeratorExits true to disconnect all on mod exit.
	 *                                                    false otherwise.
	 */
	public void setDisconnectAllWhenModeratorExits(boolean disconnectAllParticipantsWhenModeratorExits) {
		this.disconnectAllWhenModeratorExits = disconnectAllParticipantsWhenModeratorExits;
	}

	/**
	 * Returns the current meeting rights.
	 * @return The current meeting rights, or null.
	 */
	public ANWMeetingRights getMeetingRights() {
		return meetingRights;
	}

	/**
	 * Sets the current meeting rights.
	 * @param meetingRights The ANWMeetingRights object to set.
	 */
	public void setMeetingRights(ANWMeetingRights meetingRights) {
		this.meetingRights = meetingRights;
	}
}
