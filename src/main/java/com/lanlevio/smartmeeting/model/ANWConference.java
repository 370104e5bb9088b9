package com.lanlevio.smartmeeting.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWCallbackEvent;
import com.lanlevio.smartmeeting.controller.ANWConstant;
import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.controller.ANWHttpClientManager;
import com.lanlevio.smartmeeting.controller.ANWParserCommunication;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;
import com.lanlevio.smartmeeting.view.ANWProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The Class ANWConference.
 */
public final class ANWConference
{
	/**
	 * token for thread synchronisation
	 */
	private String slideIdToken                         = "slideIdToken";
	/**
	 * token for thread synchronisation
	 */
	private String slideToken                         = "slideToken";
	
	/**
	 * token for thread synchronisation
	 */
	private String usersToken                           = "usersToken";
	/**
	 * token for thread synchronisation
	 */
	private String chatsToken                          = "chatsToken";
	/**
	 * token for thread synchronisation
	 */
	private String recordingToken                      = "recordingToken";

	/**
	 * token for thread synchronisation
	 */
	private String slideThumbnailsLock                 = "slideThumbnailsLock";

	/**
	 * token for thread synchronisation
	 */
	private String appShareDataToken                  = "appShareDataToken";

	/**
	 * token for thread synchronisation
	 */
	private String annotationsToken                    = "annotationsToken";

	private String cursorMovementsToken                = "cursorMovementsToken";
	
	/**
	 * Audio conference flag
	 */
	private boolean audioConference;
	/**
	 * Audio User Interface flag
	 */
	private boolean userAudioMode;
	/**
	 * Web Conference flag
	 */
	private boolean webConference                      = true;
	
	/**
	 * The current slide
	 */
	private Bitmap                           currentSlide;
	/**
	 * List of slides thumbnails
	 */
	private List<ANWThumbnail>				slideThumbnails;
	/**
	 * List of users
	 */
	private HashMap<String, ANWUser>                       users;

	/**
	 * List of chat messages
	 */
	private HashMap<String, ANWChat>                       chats;
	/**
	 * The current slide ID
	 */
	private String                           currentSlideID;
	/**
	 * My login
	 */
	private String                           myWebUserID;
	/**
	 * My user name
	 */
	private String                           myUserName;
	/**
	 * My audio user ID
	 */
	private String                           myAudioUserID;
	/**
	 * The meeting ID
	 */
	private String                           meetingID;
	/**
	 * The Welcome Page meeting ID
	 */
	private String                           welcomePageMeetingID;
	/**
	 * List of annotations
	 */
	private HashMap<String, List<ANWAnnotation>>              annotations;
	/**
	 * Queue of app share data
	 */
	private ConcurrentLinkedQueue<ANWAppShareData>        appShareData;
	/**
	 * true once a key-frame has been received
	 */
	private boolean appShareHasKeyFrame;
	/**
	 * Cursor Movement
	 */
	private List<ANWCursorMovement>          cursorMovements;
	/**
	 * microphone demand state
	 */
	private boolean hasToShowJoinTheCall;
	/**
	 * Recording item displayed state
	 */
	private boolean hasToShowRecording = true;
	/**
	 * View participant list right
	 */
	private boolean viewParticipantList                = false;
	/**
	 * View content right
	 */
	private boolean viewContent                        = false;
	/**
	 * View THumbnails right
	 */
	private boolean viewThumbnails                    = false;
	/**
	 * Viewing Rights
	 */
	private int viewingRights;
	/**
	 * Record state
	 */
	private int                              recordingState;
	/**
	 * Record type
	 */
	private int                              recordingType;
	/**
	 * Web Conference Right
	 */
	private boolean webConferenceRight;
	/**
	 * Audio Console Right
	 */
	private boolean audioConsoleRight;
	/**
	 * Mute state
	 */
	private boolean muteState;
	/**
	 * Hold state
	 */
	private boolean holdState;
	/**
	 * Lock state
	 */
	private boolean lockState;
	
	/**
	 * dialout disable state
	 */
	private boolean dialoutDisable;
	
	/**
	 * Meeting title
	 */
	private String meetingTitle;
	/**
	 * The pairing code
	 */
	private String pairingCode;
	/**
	 * Set boolean for UI pairing
	 */
	private boolean callMeBackPopupEnabled;
	private boolean audioDialOutEnabled;
	private boolean dialOutButtonDisplayed;
	private boolean recordingAllowed;
	private boolean pairingOptional;
	private boolean disconnectAllWhenModeratorExits;
	/**
	 * Unique Instance of the ANWConference
	 */
	private static ANWConference             conference;
	
	/**
	 * merged users (key as the web user ID, value as the audio user ID)
	 */
	private HashMap<String, String> mergedUsers;

	/**
	 * List of DDI phone number
	 */
	private List<ANWDDIPhoneNumber> phoneNumberDDI      = null;
	/**
	 * Chat Rights
	 */
	private ANWChatRights                    mettingChatRights;

	private ANWMeetingRights meetingRights;
	
	/**
	 * The constant TAG.
	 */
	private static final String              TAG        = "ANW_Conference";
	
	public final void init()
	{
		// Only IDs, rights, chat rights and collections are reset. Flags such as mute, hold, lock
		// and the recording values keep their current values.
		this.audioConsoleRight                   = false;
		this.webConferenceRight                  = false;
		this.myWebUserID                         = "";
		this.myAudioUserID                       = "";
		this.meetingID                           = "";
		this.welcomePageMeetingID				 = "";
		this.mettingChatRights                   = new ANWChatRights();
		synchronized(this.usersToken)
		{
			this.users                               = new HashMap<String, ANWUser>();
			this.mergedUsers						 = new HashMap<String, String>();
		} 
		synchronized(this.slideThumbnailsLock)
		{
			this.slideThumbnails                     = new ArrayList<ANWThumbnail>();
		}
		synchronized(this.annotationsToken)
		{
			this.annotations                         = new HashMap<String, List<ANWAnnotation>>();
		}
		this.appShareData                        = new ConcurrentLinkedQueue<ANWAppShareData>();
		this.appShareHasKeyFrame                 = false;
		this.cursorMovements                     = new ArrayList<ANWCursorMovement>();
		
		//Initialisation of the broadcast messages
		synchronized(this.chatsToken)
		{
			this.chats                       	 = new HashMap<String, ANWChat>();
			//chat global
			this.chats.put("", new ANWChat("", null, null, false, false, false));
		}
	}
	
	/**
	 * Instantiates a new aNW conference.
	 */
	private ANWConference()
	{
		init();
	}
	
	
	/**
	 * Gets the single instance of ANWConference.
	 *
	 * @return single instance of ANWConference
	 */
	public static final ANWConference getInstance()
	{
		// Created lazily on first use. After cleanInstance clears the static reference, the next
		// call builds a fresh instance with init state.
		synchronized (ANWConference.class)
		{
			if (conference == null)
			{
				conference = new ANWConference();
			}
			return conference;
		}
	}
	
	/**
	 * Gets the isAudioConference flag
	 * @return boolean
	 */
	public boolean isAudioConference() {
		return audioConference;
	}

	/**
	 * Sets the audio conference flag
	 * @param audioConference
	 */
	public void setAudioConference(boolean audioConference) {
		this.audioConference = audioConference;
	}

	/**
	 * Gets the user audio interface flag
	 * @return boolean
	 */
	public boolean getUserAudioMode() {
		return userAudioMode;
	}

	/**
	 * Sets the user audio interface flag
	 * @param mode
	 */
	public void setUserAudioMode(boolean mode) {
		this.userAudioMode = mode;
	}

	/**
	 * Clean instance.
	 */
	public final void cleanInstance()
	{
		//clear the other references
		synchronized(this.usersToken)
		{
			this.users.clear();
			this.users                               = null;
			this.mergedUsers.clear();
			this.mergedUsers						 = null;
		} 
		synchronized(this.chatsToken)
		{
			this.chats.clear();
			this.chats                               = null;
		} 
		synchronized(this.slideThumbnailsLock)
		{
			this.slideThumbnails.clear();
			this.slideThumbnails                     = null;
		}
		synchronized(this.annotationsToken)
		{
			this.annotations.clear();
			this.annotations                         = null;
		}
		// Pending app-share downloads are flagged cancelled before the queue is released.
		this.clearAppShareData();
		this.appShareData = null;
		this.cursorMovements.clear();
		this.cursorMovements					 = null;
		if (this.phoneNumberDDI != null)
		{
			this.phoneNumberDDI.clear();
			this.phoneNumberDDI = null;
		}
		synchronized(this.slideToken)
		{
			this.currentSlide                                = null;
		}
		this.mettingChatRights                   = null;
		conference = null;
	}
	
	/**
	 * getAppShareDataCopy
	 * @return ANWAppShareData[]
	 */
	public final ANWAppShareData[] getAppShareDataCopy()
	{
		synchronized(this.appShareDataToken)
		{
			// Returns a snapshot array, so callers can iterate while the queue keeps changing.
			ANWAppShareData table[] = this.appShareData.toArray(new ANWAppShareData[appShareData.size()]);
			return table;
		}
	}
	
	/**
	 * Sets the web conference right.
	 *
	 * @param webConferenceRight the new web conference right
	 */
	public final void setWebConferenceRight(boolean webConferenceRight)
	{
		this.webConferenceRight = webConferenceRight;
		ANWDebug.log(TAG, "Set Web Conference Right : " + this.webConferenceRight);
	}
	
	/**
	 * Sets the Audio console right.
	 *
	 * @param audioConsoleRight the new Audio Console Right
	 */
	public final void setAudioConsoleRight(boolean audioConsoleRight)
	{
		this.audioConsoleRight = audioConsoleRight;
		ANWDebug.log(TAG, "Set Audio Console Right    : " + this.audioConsoleRight);
	}
	
	/**
	 * Sets the meeting title
	 * @param meetingTitle
	 */
	public final void setMeetingTitle(String meetingTitle)
	{
		this.meetingTitle = meetingTitle;
		ANWDebug.log(TAG, "Set meeting title          : " + this.meetingTitle);
	}
	
	/**
	 * Check if a user is paired to his audio part
	 * @return true or false
	 */
	public final boolean amIPaired() {
		boolean resultat = false;
		try
		{
			// A web user counts as paired once it has an entry in mergedUsers. Any failure reports
			// false.
			resultat = this.mergedUsers.containsKey(this.myWebUserID);
		}
		catch (Exception e) 
		{
			ANWDebug.log(TAG, e);
		}
		return resultat;
	}
	
	/**
	 * Sets my audio user ID
	 * @param audioUserID
	 */
	public final void setMyAudioUserID(String audioUserID)
	{
		this.myAudioUserID = audioUserID;
		ANWDebug.log(TAG, "Set my audio userID        : " + this.myAudioUserID);
	}
	
	/**
	 * Retrieve the user informations based on their audio user ID
	 * @param audioID
	 * @return user
	 */
	public final ANWUser getUserWithAudioID(String audioID) {
		ANWUser result = null;
		for(Map.Entry<String, ANWUser> audiouser : this.users.entrySet()) {
		    ANWUser currentUser = audiouser.getValue();
		    // The comparison is null-safe. If several users share the audio ID, the last one found
		    // in HashMap iteration order is returned.
		    if (audioID == null ? currentUser.getAudioUserID() == null : audioID.equals(currentUser.getAudioUserID())) {
		    	result = currentUser;
		    }
		}
		return result;
	}
	
	/**
	 * Check if this user is part of the conference
	 * @param userID
	 * @return boolean
	 */
	public final boolean userExists(String userID)
	{
		ANWUser user = this.users.get(userID);
		if (user != null)
			return true;
		else
			return false;
				
	}
	
	/**
	 * For a given web user ID, attach the corresponding audio user ID
	 * @param userID
	 * @param audioID
	 */
	public final void mergeUser(String userID, String audioID)
	{
		try
		{
			// An unknown userID throws here, and the exception is caught below. mergedUsers then
			// stays unchanged.
			this.users.get(userID).setAudioUserID(audioID);
			this.users.get(userID).setIsPaired(true);
			synchronized(this.usersToken)
			{
				mergedUsers.put(userID, audioID);
			}
		}
		catch (Exception e) 
		{
			ANWDebug.log(TAG, e);
		}
	}
	
	/**
	 * Adds the user.
	 * @param user the user
	 */
	public final void updateUser(ANWUser user)
	{
		try
		{
			synchronized(this.usersToken)
			{
				//if exists then replace else add the new
				this.users.put(user.getUserID(), user);
			}
			ANWDebug.log(TAG, "User saved                 : " + user.getUserID());
		}
		catch (Exception e)
		{
			ANWDebug.log(TAG, e);
		}
	}
	
	/**
	 * Removes the user.
	 * @param userID the user ID
	 */
	public final void removeUser(String userID)
	{
		try
		{
			// When the removed ID is an audio user, the web user paired to it loses its audio ID
			// and paired flag, and the pair leaves mergedUsers. Only the first matching pair is
			// undone.
			this.users.remove(userID);
			ANWDebug.log(TAG, "User                       : " + userID + " removed.");
			synchronized(this.usersToken)
			{
				//remove from merged user if exists
				this.mergedUsers.remove(userID);
				//search if the userID is part of the mergedUsers object
				if (mergedUsers.containsValue(userID)) {
					//if true then retrieve the corresponding key
					for (String userkey : mergedUsers.keySet()) 
					{
						String value = mergedUsers.get(userkey);
						if (value.equals(userID)) {
							//remove the entry from the audio side
							this.users.get(userkey).setAudioUserID("");
							this.users.get(userkey).setIsPaired(false);
							//remove the entry from the merged object
							mergedUsers.remove(userkey);
							//break loop
							break;
						}
					}
				} 
			}
	        //and chat associated with this user
	        synchronized(this.chatsToken)
			{
				// Only the chat keyed by the plain user ID is dropped. Group chat keys ending in
				// "_-1" or "_-2" stay.
				this.chats.remove(userID);
			}
		}
		catch (Exception e)
		{
			ANWDebug.log(TAG, e);
		}
		
	}
	
	/**
	 * Gets the user list.
	 *
	 * @return the user list
	 */
	public final List<ANWUser> getUserList()
	{
		// Returns a copy, so callers may change the list without affecting the users map.
		synchronized(this.usersToken)
		{
			return new ArrayList<ANWUser>(this.users.values()) ;
		}
	}
	
		
	/**
	 * Sets the View Rights.
	 *
	 * @param viewRights the View Rights
	 */
	public void setViewingRights(int viewRights)
	{
		ANWDebug.log(TAG, "Set Viewing Rights         : " + this.viewingRights);
		this.viewingRights         		   	   = viewRights;
		// Bit 1 grants the participant list, bit 2 grants content, and bit 8 grants thumbnails;
		// bit 4 is not read. Example: 11 (1+2+8) enables all three, and 4 enables none.
		this.viewParticipantList                   = ((viewRights & 1) != 0);
		this.viewContent						   = ((viewRights & 2) != 0);
		this.viewThumbnails						   = ((viewRights & 8) != 0);
	}
	
	/**
	 * Check if Viewer can see the participants list.
	 *
	 * @return boolean
	 */
	public boolean getViewParticipantList()
	{
		return this.viewParticipantList;
	}	
	
	/**
	 * Check if Viewer can see the content.
	 *
	 * @return boolean
	 */
	public boolean getViewContent()
	{
		return this.viewContent;
	}

	/**
	 * Check if Viewer can see the thumbnails.
	 *
	 * @return boolean
	 */
	public boolean getViewThumbnails()
	{
		return this.viewThumbnails;
	}

	/**
	 * Gets the recording state.
	 *
	 * @return the recording state
	 */
	public int getRecordingState()
	{
		return this.recordingState;
	}
	
	/**
	 * Sets the recording state.
	 *
	 * @param state recording state
	 */
	public void setRecordingState(int state)
	{
		synchronized (recordingToken)
		{
			ANWDebug.log(TAG, "Set dialog_recording status       : " + this.recordingState);
			this.recordingState = state;
		}
	}
	
	/**
	 * Gets the recording type.
	 *
	 * @return the recording type
	 */
	public int getRecordingType()
	{
		synchronized (recordingToken)
		{
			return this.recordingType;
		}
	}
	
	/**
	 * Sets the recording type.
	 *
	 * @param type recording type
	 */
	public void setRecordingType(int type)
	{
		ANWDebug.log(TAG, "Set dialog_recording type       : " + this.recordingType);
		this.recordingType = type;
	}
	
	/**
	 * Sets the Audio Mute State
	 *
	 * @param audioMuteState the new mute state
	 */
	public void setAudioMuted(boolean audioMuteState)
	{
		this.muteState = audioMuteState;
		ANWDebug.log(TAG, "Set Mute State             : " + this.muteState);
	}
	
	/**
	 * Gets the Audio Mute State
	 *
	 * @return the mute state
	 */
	public boolean isMuteState()
	{
		return this.muteState;
	}

	/**
	 * Sets the Audio Hold State
	 *
	 * @param audioHoldState the new hold state
	 */
	public void setAudioOnHold(boolean audioHoldState)
	{
		this.holdState = audioHoldState;
		ANWDebug.log(TAG, "Set Hold State             : " + this.holdState);
	}
	
	/**
	 * Gets the Audio Hold State
	 *
	 * @return the hold state
	 */
	public boolean isHoldState()
	{
		return this.holdState;
	}
	
	/**
	 * Sets the Audio Locked State
	 *
	 * @param audioLocked the audioLocked State
	 */
	public final void setAudioLocked(boolean audioLocked)
	{
		this.lockState = audioLocked;
		ANWDebug.log(TAG, "Set audio locked           : " + lockState);
	}
	
	/**
	 * Gets the Audio Locked State
	 *
	 * @return the audio locked state
	 */
	public boolean isLockState()
	{
		return lockState;
	}
	
	/**
	 * Sets the dialout disable State
	 * @param disableDialout
	 */
	public void setDialoutDisable(boolean disableDialout)
	{
		this.dialoutDisable = disableDialout;
		ANWDebug.log(TAG, "Set dialout disable        : " + this.dialoutDisable);
	}
	
	/**
	 * Gets the dialout disable state
	 * @return boolean
	 */
	public final boolean dialoutIsDisabled()
	{
		return dialoutDisable;
	}
	
	/**
	 * Gets the meeting ID.
	 *
	 * @return the meeting ID
	 */
	public String getMeetingID()
	{
		return this.meetingID;
	}
	
	/**
	 * Sets the meeting id.
	 *
	 * @param meetingID the new meeting id
	 */
	public final void setMeetingID(String meetingID)
	{
		this.meetingID = meetingID;
		ANWDebug.log(TAG, "set meeting ID             : " + this.meetingID);
	}
	
	/**
	 * Add thumbnail to the vector
	 * @param url
	 *
	 */
	public final void addSlideThumbnail(String url)
	{
		ANWDebug.log(TAG, "Add thumbnail for url      : " + url);
		ANWThumbnail slideThumbnail = new ANWThumbnail(url);
		synchronized (this.slideThumbnailsLock)
		{
			this.slideThumbnails.add(slideThumbnail);
		}
	}

	/**
	 * Update slide thumbnail for slide with
	 * @param url
	 * @param slideThumbnail the new thumbnail
	 */
	public final void updateSlideThumbnail(String url, Bitmap slideThumbnail)
	{
		ANWDebug.log(TAG, "Update thumbnail for url   : " + url);
		ANWThumbnail array[];
		synchronized (this.slideThumbnailsLock)
		{
			array = this.slideThumbnails.toArray(new ANWThumbnail[slideThumbnails.size()]);
		}
		// The list is copied under the lock and scanned outside it. Only the first thumbnail with
		// this URL gets the bitmap.
		for (ANWThumbnail ref : array)
		{
			if (url.equals(ref.getUrl()))
			{
				ref.setBitmap(slideThumbnail);
				break;
			}
		}
	}
	/**
	 * Remove thumbnail for from the vector
	 * @param contentID the content ID of the thumbnail
	 */
	public final void removeSlideThumbnail(String contentID)
	{
		ANWDebug.log(TAG, "Remove thumbnail ContentID : " + contentID);
		ANWThumbnail array[];
		synchronized (this.slideThumbnailsLock)
		{
			array = this.slideThumbnails.toArray(new ANWThumbnail[slideThumbnails.size()]);
		}
		for (ANWThumbnail ref : array)
		{
			// The match is found in a snapshot, and the removal from the live list is made
			// under slideThumbnailsLock.
			if (contentID.equals(ref.getContentID()))
			{
				synchronized (this.slideThumbnailsLock)
				{
					this.slideThumbnails.remove(ref);
				}
				break;
			}
		}
	}
	
	/**
	 * Move the thumbnail in the vector
	 * @param contentID
	 * @param targetPosition
	 */
	public final void moveSlideThumbnail(String contentID,int targetPosition)
	{
		ANWDebug.log(TAG, "Move thumbnail contentID   : " + contentID);
		int currentPosition;
		// The scan runs from the end backwards. The bounds check inside the lock covers the list
		// shrinking between iterations.
		for (currentPosition = this.slideThumbnails.size()-1; currentPosition >= 0; currentPosition--)
		{
			ANWThumbnail slideThumbnail = null;
			synchronized (this.slideThumbnailsLock)
			{
				if(currentPosition < this.slideThumbnails.size())
					slideThumbnail = this.slideThumbnails.get(currentPosition);
			}
			if(slideThumbnail != null && slideThumbnail.getContentID().equals(contentID))
			{
				// The entry is inserted before the old copy is removed. When it sat after the
				// target, the insert shifted it one place right, hence currentPosition+1. Example:
				// [A,B,C,D] moving D (3) to 1 gives [A,D,B,C,D], then index 4 is removed, leaving
				// [A,D,B,C]. Moving A (0) to 2 gives [A,B,A,C,D], then index 0 is removed, so A
				// ends at index 1.
				synchronized (this.slideThumbnailsLock)
				{
					this.slideThumbnails.add(targetPosition, slideThumbnail);
					if(currentPosition > targetPosition)
						this.slideThumbnails.remove(currentPosition+1);
					else
						this.slideThumbnails.remove(currentPosition);
				}
			}
		}
	}
	
	/**
	 * INsert Folder
	 * @param contentID, FolderName
	 */
	public final void insertFolder(String contentID, String folderName)
	{
		ANWThumbnail folder = new ANWThumbnail(contentID,folderName);
		synchronized (this.slideThumbnailsLock)
		{
			this.slideThumbnails.add(folder);
		}
	}

	/**
	 * Sets the contains the current slide
	 *
	 * @param slide The slide
	 */
	public final void setSlide(Bitmap slide)
	{
		synchronized(this.slideToken)
		{
			ANWDebug.log(TAG, "Set slide");
			this.currentSlide = slide;
		}
	}

	/**
	 * Gets the contains the current slide
	 *
	 * @return The slide
	 */
	public final Bitmap getCurrentSlide()
	{
		synchronized(this.slideToken)
		{
			ANWDebug.log(TAG, "Get slide");
			return currentSlide;
		}
	}
	
	/**
	 * Clear all chat messages.
	 */
	public final void clearChatMessages()
	{
		 try
         {
			synchronized(this.chatsToken)
			{
				for (ANWChat chat: this.chats.values())
				{
					chat.clear();
				}
			}
         }
         catch (Exception e)
         {
        	 ANWDebug.log(TAG, e);
         }
	}
	
	/**
	 * Get the list of participants in the conference
	 * @return List<ANWUser>
	 */
	public final List<ANWUser> getParticipantsList()
	{
		try
		{
			List<ANWUser>participantList;
			String[] mergeusers;
			synchronized(this.usersToken)
			{
				// Both snapshots are taken under one lock so they match each other. mergedUsers
				// maps a web user ID to an audio user ID, and each merged pair is listed once. For
				// a web user with call type 0 the audio entry is dropped; otherwise the web entry
				// is dropped.
				mergeusers = mergedUsers.keySet().toArray(new String[mergedUsers.size()]);
				participantList = new ArrayList<ANWUser>(this.users.values());
			}
			for(String userid: mergeusers) {
				ANWUser userinfo = this.users.get(userid);
				if (userinfo.getCallType() == 0) {
				    participantList.remove(this.users.get(mergedUsers.get(userid)));
				} else {
					participantList.remove(userinfo);
				}
			}
			return participantList;
		}    
		catch (Exception e)
		{
			// Any failure, such as a merged ID with no user entry, makes this return null instead
			// of a list.
			ANWDebug.log(TAG, e.toString(), ANWDebug.eSeverityType.ERROR);
			return null;
		}
	}
	
	/**
	 * Is web conference
	 */
	public boolean isWebConference()
	{
		return this.webConference;
	}
	
	/**
	 * Sets the boolean for web conference
	 */
	public void setWebConference(boolean enable)
	{
		this.webConference = enable;
	}
							
	/**
	 * Get the user ID from the user name
	 */
	public final String getUserIDFromUserName(String userName)
	{
		List<ANWUser> participantList;
		synchronized(this.usersToken)
        {
			participantList = new ArrayList<ANWUser>(this.users.values());
        }
        for (ANWUser user : participantList)
        {
        	// Only users with call type 0 are matched by name. The first match wins, and null
        	// means no match.
        	if (user.getCallType() == 0)
        	{
	        	if (userName.equals(user.getUserName()))
	        	{
	        		return user.getUserID();
	        	}  
        	}
        }
		return null;
	}
	
	/**
	 * Adds the chat message
	 * @param message the message to add
	 * @param isPrivateMessage the is private message
	 */
	public final void addChatMessage(ANWMessage message, String recipientId, String lastName, boolean isPrivateMessage, boolean to_moderators, boolean to_presenters)
	{
		if(!isPrivateMessage)
		{
			// Public messages always go to the global chat stored under the empty key.
			ANWChat chat = getChat("", recipientId, null, isPrivateMessage, false, false);	//chat global
			chat.addMessage(message);
		}
		else
		{
			// Add message in participant's chat
			ANWChat chat = getChat(message.getUserID(), recipientId, lastName, isPrivateMessage, to_moderators, to_presenters);
			chat.addMessage(message);
		}
	}
	
	/**
	 * Get the chat for the given parameters, creating it if it does not exist yet
	 * @param userID
	 * @param privateChatID
	 * @param last_name
	 * @param private_message
	 * @param to_moderators
	 * @param to_presenters
	 * @return the chat
	 */
	public final ANWChat getChat(String userID, String privateChatID, String last_name, boolean private_message, boolean to_moderators, boolean to_presenters)
	{
		ANWChat chat = null;
		String chatID = userID;
		ANWUser user = null;
		boolean moderators = false;
		boolean presenters = to_presenters;
		
		// A non-null last_name replaces userID as the key, and the user lookup below uses it too.
		if (last_name != null)
			chatID = last_name;

		user = this.getUser(chatID, false);
		
		// Group chats use their own keys. Chats with moderators are stored under chatID+"_-1",
		// chats with presenters under chatID+"_-2", and all others under the plain chatID.
		// Example: user "42" writing to moderators uses "42_-1". A moderator collapses to the
		// shared key "-1_-1".
		synchronized(this.chatsToken)
		{
		if ((to_moderators == true) || chatID.equals("-1"))
		{
			moderators = true;
			if ((user != null) && user.isModerator()) {
				chatID = "-1";
			} else {
				// An unknown sender when the conference holds exactly one user also falls back to
				// the shared group key.
				if (user == null && this.users.size() == 1) 
				{
					chatID = "-1";
				}
			}
			chat = this.chats.get(chatID + "_-1");
		}
		else if ((to_presenters == true) || chatID.equals("-2"))
		{
			presenters = true;
			if ((user != null) && user.isPresenter()) {
				chatID = "-2";
			} else {
				if (user == null && this.users.size() == 1) 
				{
					chatID = "-2";
				}
			}
			chat = this.chats.get(chatID + "_-2");
		}
		else
		{
			chat = this.chats.get(chatID);
		}
			
		// The lookup and the insertion run under the same lock. The
		// created chat is returned in every case, so the caller never gets null.
		if(chat==null)
		{
			chat                       	 = new ANWChat(chatID, privateChatID, last_name, private_message, moderators, presenters);
			synchronized(this.chatsToken)
			{
				if (moderators == true)
				{
					this.chats.put(chatID + "_-1", chat);
				}
				else if (presenters == true)
				{
					this.chats.put(chatID + "_-2", chat);
				}
				else
					this.chats.put(chatID, chat);
			}
		}
		}
		return chat;
	}
	
	/**
	 * Get the user name
	 */
	public String getMyUserName()
	{
		return this.myUserName;
	}
	
	/**
	 * Set the user name
	 */
	public void setMyUserName(String userName)
	{
		this.myUserName = userName;
	}
	
	/**
	 * Get username frome the user ID
	 */
	public final String getUserName(String userID)
	{
		ANWUser user = this.users.get(userID);
		if(user != null)
		{
			return user.getUserName();
		}
		return null;
	}

	/**
	 * Get the list of private chat
	 */
	private final List<ANWChat> getListPrivateChat()
	{
		List<ANWChat> listPrivateChat = new ArrayList<ANWChat>();
		synchronized(this.chatsToken)
		{
			for (ANWChat chat : this.chats.values())
			{
				if (!"".equals(chat.getUserID()))
				{
					// Private Message
					listPrivateChat.add(chat);
				}
			}
			// Returns a new list built under the lock, so it does not change with the map.
			return listPrivateChat;
		}
	}
	
	/**
	 * Get the list of chat (private and public)
	 * @return List<ANWChat>
	 */
	public final List<ANWChat> getChatList()
	{
		
		synchronized(this.chatsToken)
		{
			ANWDebug.log(TAG, "Get chat list (Chat size)  : "  + this.chats.size());
			return new ArrayList<ANWChat>(this.chats.values()) ;
		}
	}

	/**
	 * Verify if a thumbnail bitmap is already dl
	 *
	 * @return boolean flag
	 */
	public final boolean slideThumbnailsBitmapAlreadyDownloaded(
			String url)
	{
		ANWThumbnail array[];
		synchronized (this.slideThumbnailsLock)
		{
			array = this.slideThumbnails.toArray(new ANWThumbnail[slideThumbnails.size()]);
		}
		// The first thumbnail with this URL decides the result. An unknown URL returns false.
		for (ANWThumbnail ref : array)
		{
			if (ref.getUrl().equals(url))
				return (ref.getBitmap() != null);
		}
		return false;
	}
	
	/**
	 * Add annotation to annotations list
	 */
	public final boolean addAnnotation(ANWAnnotation annotation)
	{
		// The lookup happens under the lock. A content ID with no list gets a fresh list.
		
		//synchronization with token
		synchronized(this.annotationsToken)
		{
			List<ANWAnnotation> annotationList = this.annotations.get(annotation.getContentID());
			if(annotationList != null)
			{
				// An annotation with an existing ID replaces the old one and moves to the end of
				// the list. Returning straight after remove stops the iteration, so the for-each
				// never continues over a modified list. Returns true for a replacement and false
				// for a new annotation.
				for (ANWAnnotation existingAnnotation: annotationList)
				{
					if(annotation.getAnnotationID().equals(existingAnnotation.getAnnotationID()))
					{
						annotationList.remove(existingAnnotation);
						annotationList.add(annotation);
						this.annotations.put(annotation.getContentID(), annotationList);
						return true;
					}
				}
			}
			else
			{
				annotationList = new ArrayList<ANWAnnotation>();
			}
			
			annotationList.add(annotation);
			this.annotations.put(annotation.getContentID(), annotationList);
		}
		
		return false;
	}

	/**
	 * Delete annotation
	 */
	public final void deleteAnnotation(String contentID, String annotationID)
	{
		// An empty annotation ID removes every annotation of that content. Otherwise a new list
		// without that ID replaces the stored one, and lists handed out earlier stay unchanged.
		if(annotationID.length()==0)
		{
			//synchronize with token
			synchronized(this.annotationsToken)
			{
				this.annotations.remove(contentID);
			}
		}
		else
		{
			List<ANWAnnotation> listAnnotation = new ArrayList<ANWAnnotation>();
			List<ANWAnnotation> annotationsArray;
			synchronized(this.annotationsToken)
			{
				// A content without a stored list has no annotation to delete.
				if(this.annotations.get(contentID) == null)
					return;
				annotationsArray = new ArrayList<ANWAnnotation>(this.annotations.get(contentID));
			
			for(ANWAnnotation annotation: annotationsArray)
			{
				if(!annotationID.equals(annotation.getAnnotationID()))
				{
					listAnnotation.add(annotation);
				}
			}
			this.annotations.put(contentID, listAnnotation);
			}
		}
	}
	
	/**
	 * Get the list of annotations for a slide.
	 *
	 * @return List<ANWAnnotation>
	 */
	public final List<ANWAnnotation> getAnnotationForCurrentSlide()
	{
		return this.annotations.get(this.currentSlideID);
	}
	
	/**
	 * Get the list of slide thumbnails, without the folders
	 * @return List<ANWThumbnail>
	 */
	public final List<ANWThumbnail> getSlideThumbnailsList()
	{
		List<ANWThumbnail> list;
		synchronized (this.slideThumbnailsLock)
		{
			list = new ArrayList<ANWThumbnail>(this.slideThumbnails);
		}
		// The scan runs backwards so removing a folder does not shift entries not yet visited.
		for(int i=list.size()-1; i>=0; i--)
		{
			ANWThumbnail value = list.get(i);
			if(value.isFolder())
				list.remove(i);
		}
		return list;
	}
	
	/**
	 * Get the KeyFrame AppShareData (could be null)
	 * 
	 * @return {@link ANWAppShareData}
	 */
	private final ANWAppShareData getKeyFrame()
	{
		// Returns the first key frame still queued, and null before any key frame has been
		// received.
		if (this.appShareHasKeyFrame() == false)
		{
			return null;
		}
		for (ANWAppShareData data : this.appShareData)
		{
			if (data.isKeyFrame())
			{
				return data;
			}
		}
		return null;
	}
	
	/**
	 * Clear all the appShareData and cancel download
	 */
	public final void clearAppShareData()
	{
		//Clear all AppShareData
		this.clearAppShareData(true);
	}
	
	/**
	 * Clear the appShareData (except the KeyFrame if all = false) and cancel download
	 */
	public final void clearAppShareData(boolean all)
	{
		ANWDebug.log(TAG, "clearAppShareData: "+this.appShareData.size());
		
		// The copy is taken under the same monitor as the clear, so each entry removed here is
		// still reachable for the cancel loop below. Java monitors are reentrant, so the nested
		// calls to getAppShareDataCopy and addAppShareData can lock appShareDataToken again
		// without blocking.
		ANWAppShareData[] table;
		
		//synchronized with token
		synchronized(this.appShareDataToken)
		{
			// Get a copy of the current AppShareData
			table = this.getAppShareDataCopy();
			// Clear all AppShareData except the KeyFrame if all = false
			if (all == false)
			{
				// Get KeyFrame (could be null)
				ANWAppShareData keyFrame = getKeyFrame();
				// Clear all data except the KeyFrame
				this.appShareData.clear();
				// Add the KeyFrame to AppShareData (could be null)
				if(keyFrame != null)
				{
					ANWDebug.log(TAG, "clearAppShareData: keep the KeyFrame");
					// Re-adding goes through addAppShareData, which for a key frame calls
					// clearAppShareData(true) again. The queue is already empty at that point, so
					// the nested call cancels nothing and only sets the key-frame flag before
					// queuing the key frame.
					this.addAppShareData(keyFrame);
				}
			}
			else
			{
				// Clear all AppShareData if all = true
				this.appShareData.clear();
			}
		}

		// Now cancel older download => set 'cancelled' flag	
		for(ANWAppShareData data: table)
		{
			// Cancel all data if all = true, otherwise only the non-KeyFrame data
			if((all == true) || (data.isKeyFrame() == false))
			{
				data.setCancelledValue(true);
			}
		}
	}
	
	/**
	 * wait for a SHareApp data
	 *
	 */
	public final void waitAppShareData()
	throws InterruptedException
	{
		//synchronized with token
		synchronized(this.appShareDataToken)
		{
			// Returns after any notifyAll on this token. Returning does not by itself mean a
			// particular entry has its bitmap, so callers look at the queue again after waking.
			this.appShareDataToken.wait();
		}
	}
	
	/**
	 * Log the size of the appShareData collection
	 */
	public final void logAppShareDataSize()
	{
		// Fewer than 15 queued entries log as VERBOSE; 15 or more log as WARN.
		ANWDebug.log(TAG, "APPSHARE DATA COLLECTION SIZE = " + this.appShareData.size(), (this.appShareData.size() < 15 ? ANWDebug.eSeverityType.VERBOSE : ANWDebug.eSeverityType.WARN) );
	}
	
	
	/**
	 * peek appShareData from the collection
	 */
	public final ANWAppShareData appShareDataPeek()
	{
		return this.appShareData.peek();
	}

	/**
	 * poll appShareData from the collection
	 */
	public final ANWAppShareData appShareDataPoll()
	{
		return this.appShareData.poll();
	}
	
	/**
	 * Check if a KeyFrame was received
	 */
	public final boolean appShareHasKeyFrame()
	{
		return this.appShareHasKeyFrame;		
	}

	/**
	 * Set AppShareData Keyframer received
	 */
	private final void setAppShareHasKeyFrame(boolean appShareHasKeyFrame)
	{
		this.appShareHasKeyFrame = appShareHasKeyFrame;
	}

	/**
	 * Add appShareData to the collection
	 */
	public final void addAppShareData(ANWAppShareData data)
	{
		// Cancel existing downloads if the newly received file is a KEYFRAME
		if(data.isKeyFrame())
		{			
			ANWDebug.log(TAG, "New KeyFrame (clear AppShareData): " + data.getImgFileName());

			// Clear all AppShareData and KeyFrame
			this.clearAppShareData(true);
			this.setAppShareHasKeyFrame(true);
		}
		else
		{
			// Drop this AppShare Data if we don't have the first KeyFrame
			if (this.appShareHasKeyFrame() == false)
			{
				ANWDebug.log(TAG, "Wait a KeyFrame, don't top_bar_add this AppShare data: " + data.getImgFileName());
				return;
			}
		}
		ANWDebug.log(TAG, "Add AppShare data: " + data.getImgFileName());
		//synchronized with token
		synchronized(this.appShareDataToken)
		{
			this.appShareData.add(data);
		}
	}
	
	/**
	 * Set the Bitmap to the appShareData object with the same imgFileName
	 */
	public final void appShareImageDownloaded(String bitmapName, Bitmap image)
	{
		//Iterate on appShareData to select our element
		for(ANWAppShareData data: this.appShareData)
		{
			if(bitmapName.equals(data.getImgFileName()))
			{
				ANWDebug.log(TAG, "ADD IMAGE TO APPSHARE DATA = " + bitmapName,  ANWDebug.eSeverityType.DEBUG);
				//set the bitmap linked to this data
				data.setBitmap(image);
				
				//synchronized with to signal that a data has been downloaded
				synchronized(this.appShareDataToken)
				{
					// notifyAll has to be called while holding the monitor it signals; outside the
					// lock it throws IllegalMonitorStateException. This wakes every thread blocked
					// in waitAppShareData.
					this.appShareDataToken.notifyAll();
				}

				return;
			}
		}
		
		ANWDebug.log(TAG, "IMAGE NOT ADDED TO APPSHARE DATA = " + bitmapName,  ANWDebug.eSeverityType.DEBUG);
	}
	
	/**
	 * Received confirmation that a appShareImage has been canceled => set 'cancelled' flag to true
	 * @param bitmapName
	 */
	public final void appShareImageCanceled(String bitmapName)
	{
		//Iterate on appShareData to select our element
		for(ANWAppShareData data: this.appShareData)
		{
			if(bitmapName.equals(data.getImgFileName()))
			{
				// A key frame is never flagged cancelled here; its download is started again. Only
				// non-key frames take the cancelled flag. Only the first entry with a matching
				// file name is handled.
				if (data.isKeyFrame() == true)
				{
					// KeyFrame => try a new download
					ANWDebug.log(TAG, "APPSHARE: Attempt new download of KeyFrame: " + data.getImgFileName());
					ANWController.getInstance().downloadAppShareImage(data);
				}
				else
				{
					ANWDebug.log(TAG, "APPSHARE: Cancel data: " + data.getImgFileName());
					//set the data object to cancelled
					data.setCancelledValue(true);
				}
				break;
			}
		}
	}
	
	/**
	 * Check if the user is a moderator
	 * @return boolean
	 */
	public final boolean userIsModerator()
	{
		// False while the own web user is not yet among the known users. The same holds for the
		// presenter and participant checks.
		ANWUser user = this.users.get(this.myWebUserID);
		if (user != null)
			return user.isModerator();
		return false;
	}
	
	/**
	 * Check if the user is a presenter
	 * @return boolean
	 */
	public final boolean userIsPresenter()
	{
		ANWUser user = this.users.get(this.myWebUserID);
		if (user != null)
			return user.isPresenter();
		return false;
	}

	/**
	 * Check if the user is a participant
	 * @return boolean
	 */
	public final boolean userIsParticipant()
	{
		ANWUser user = this.users.get(this.myWebUserID);
		if (user != null)
			return user.isParticipant();
		return false;
	}
	
	/**
	 * Check if an audio user are currently in the conference
	 * @return boolean
	 */
	public final boolean audioUsersConnected()
	{
		 try
         {
			List<ANWUser>participantList;
			synchronized(this.usersToken)
			{
				participantList = new ArrayList<ANWUser>(this.users.values());
			}
			int size = participantList.size();
			// True as soon as any user has an audio user ID or a phone number. An exception is
			// printed and the method returns false.
			for (int i = size - 1; i >= 0; i--)
			{
				ANWUser user = participantList.get(i);
				if ((!ANWUtil.isEmpty(user.getAudioUserID())) || (!ANWUtil.isEmpty(user.getPhone())))
				{
					return true;
				}
			}
		}
        catch (Exception e)
        {
       	 e.printStackTrace();
        }
		
		
		return false;
	}
	
	/**
	 * Test if UserList can be displayed
	 * @return always true
	 */
	public final boolean userListAllowed() {
		ANWDebug.log(TAG, "User list allowed");
		return true;
	}
	/**
	 * Set the microphone demand state
	 * @param demandState
	 */
	public void setHasToShowJoinTheCall(boolean demandState)
	{
		this.hasToShowJoinTheCall = demandState;
	}
	/**
	 * Get the microphone demand state
	 */
	public boolean hasToShowJoinTheCall()
	{
		return this.hasToShowJoinTheCall;
	}
	
	// Set flag to indicate that recording should be shown to Viewer
	public void setHasToShowRecording(boolean showRecording)
	{
		this.hasToShowRecording = showRecording;
	}
	
	// Get flag to indicate if recording should be shown to Viewer
	public boolean hasToShowRecording()
	{
		return this.hasToShowRecording;
	}
	
	/**
	 * Get the pairing code
	 */
	public String getPairingCode()
	{
		return this.pairingCode;
	}
	/**
	 * Set the pairing code
	 */
	public final void setPairingCode(String pairingCode)
	{
		this.pairingCode = pairingCode;
		ANWDebug.log(TAG, "Set pairing code           : " + this.pairingCode);
	}
	
	/**
	 * Add cursor Movement data
	 * @param movement the cursor movement
	 */
	public final void addCursorMovementData(ANWCursorMovement movement)
 {
		ANWDebug.log(TAG, "Add cursor movement data");
		//synchronized with token
		synchronized(this.cursorMovementsToken)
		{
			this.cursorMovements.add(movement);
		}
		this.updateCursorMovementData();
	}
	
	/**
	 * Update Cursor Movement
	 */
	public final void updateCursorMovementData()
	{
		ANWCursorMovement movement = null;
		//synchronized with token
		synchronized(this.cursorMovementsToken)
		{
			// Movements are consumed in FIFO order, one per call, and each add triggers exactly
			// one update. An empty list makes this a no-op.
			if(this.cursorMovements.size() > 0)
				movement = this.cursorMovements.remove(0);
		}
		if(movement != null)
		{
			//retrieve the cursor state from the cache
			switch(ANWCacheCursor.CACHE.getStateCursor(movement.getCursorType()))
			{
			case 0:
				ANWDebug.log(TAG, "drawCursor");
				ANWController.getInstance().drawCursor(movement);
				break;
			case 2:
				ANWDebug.log(TAG, "downloadCursor");
				ANWController.getInstance().downloadCursor(movement.getCursorType());
				break;
			}
		}
	}

	/**
	 * Get the DDI PhoneNumber list
	 * @param context Context
	 * @return List<ANWDDIPhoneNumber>
	 */
	public final List<ANWDDIPhoneNumber> getDDIPhoneNumberList(Context context)
	{
		return this.getDDIPhoneNumberList(context, null);
	}
	/**
	 * Get the DDI PhoneNumber list
	 * @param context Context
	 * @param callback ANWCallbackEvent
	 * @return List<ANWDDIPhoneNumber>
	 */
	public final List<ANWDDIPhoneNumber> getDDIPhoneNumberList(Context context, ANWCallbackEvent callback)
	{
		// The first call starts an asynchronous request and returns null. The list becomes
		// available only once something sets phoneNumberDDI, for example through
		// setDDIPhoneNumberList.
		if (phoneNumberDDI == null)
		{
			//Update from MWP Server
			final String url = String.format("https://%1$s/mobile/GetPhoneNumbersList.aspx?WebLogin=%2$s&MPIN=%3$s",
					ANWController.getInstance().getMwpServer(),
					ANWConstant.CONFERENCE,
					ANWConstant.PIN);
			ANWHttpClientManager.getInstance().executeRequestAsync(url,
				       new AsyncHttpResponseHandler() {
				       @Override
				       public void onSuccess(String response) {
				    	   ANWParserCommunication.parseHttpResponse(6, response, url);
				       }
				   },
				   callback);
			// The progress dialog is skipped when no context is given, for example from the
			// single-argument overload.
			if (context != null)
				ANWProgressDialog.getInstance.showProgressDialog(context, context.getString(R.string.wait_for_ddi_phone_number), 6, null);
		} else
		{
			// With the list already loaded, the callback finishes synchronously and the result is
			// reduced to one entry per country code.
			if (callback != null)
				callback.onFinish();
			return getDDIPhoneNumberUnique();
		}
		return null;
	}
	
	/**
	 * Init the meeting rights
	 * @param context Context
	 * @param callback ANWCallbackEvent
	 */
	public final void initMeetingRights(Context context, ANWCallbackEvent callback)
	{
		try
		{
			final String url = String.format("https://%1$s/anw_Settings.aspx",
					ANWController.getInstance().getUrlServer());
			ANWHttpClientManager.getInstance().executeRequestAsync(url,
				       new AsyncHttpResponseHandler() {
				       @Override
				       public void onSuccess(String response) {
				    	   ANWParserCommunication.parseHttpResponse(12, response, url);
				       }
				   },
				   callback);
			// The context is used without a null check. A null context is caught below, but by
			// then the request has already been sent.
			ANWProgressDialog.getInstance.showProgressDialog(context, context.getString(R.string.settings_update), 12, null);
		}
		catch (Exception e)
		{
			ANWDebug.log(TAG, e);
		}
	}
	
	/**
	 * Get DDI country list from phoneNumber
	 * @return List<ANWDDIPhoneNumber>
	 */
	private final List<ANWDDIPhoneNumber> getDDIPhoneNumberUnique()
	{
		
		List<ANWDDIPhoneNumber> listDDI = new ArrayList<ANWDDIPhoneNumber>();
		List<String> listCountry = new ArrayList<String>();
		// Keeps the first entry for each country code and preserves the original order. Example:
		// codes [X, X, Y] yield the first X entry and the Y entry.
		int listSize = phoneNumberDDI.size();
		for(int i = 0 ; i< listSize ; i++)
		{
			ANWDDIPhoneNumber ddi = phoneNumberDDI.get(i);
			if (!listCountry.contains(ddi.getCountryCode()))
			{
				listDDI.add(ddi);
				listCountry.add(ddi.getCountryCode());
			}
		}
		listCountry.clear();
		return listDDI;
	}
	
	/**
	 * Set DDI PhoneNumber
	 * @param listDDI
	 */
	public final void setDDIPhoneNumberList(List<ANWDDIPhoneNumber> listDDI)
	{
		this.phoneNumberDDI = listDDI;
	}
	
	/**
	 * Get the list DDI Phone Number from the country code
	 * @param countryCode
	 * @return List<ANWDDIPhoneNumber>
	 */
	public final List<ANWDDIPhoneNumber> getDDIPhoneNumberFromCountryCode(String countryCode)
	{
		// Returns null while the list is not loaded and an empty list when no entry matches the
		// code.
		List<ANWDDIPhoneNumber> newListDDI = null;
		if (phoneNumberDDI != null){
			newListDDI = new ArrayList<ANWDDIPhoneNumber>();
			for(ANWDDIPhoneNumber ddi: phoneNumberDDI)
			{
				if (countryCode.equals(ddi.getCountryCode()))
				{
					newListDDI.add(ddi);
				}
			}
		}
		return newListDDI;
	}
	
	/**
	 * Check if a user is allowed to use the chat, otherwise it is disabled
	 * @return boolean
	 */
	public final boolean chatAllowed(boolean isPublicChat, String participantID)
	{
		// Defaults to allowed. Only a known, non-moderator own user is restricted. An empty own ID
		// leaves the result true, and any exception denies.
		boolean result = true;
		try
        {
			ANWUser participant = null;
			ANWChatRights rights = this.getMeetingChatRights();
			if (!ANWUtil.isEmpty(participantID)) {
				participant = this.getUser(participantID, false);
			}
			String myUserID = this.getMyWebUserID();
			if ((myUserID != null) && (myUserID.length() > 0))
			{
				 ANWUser user = this.getUser(myUserID, false);
				
				if (isPublicChat == true)
				{	
					//Public Chat
					if (user != null && (user.isModerator() == false) && (rights.isPublicChatAllowed() == false))
						result = false;
				}
				else
				{	//Private Chat
					if (user != null && (user.isModerator() == false) && (rights.isPrivateChatAllowed() == false)) {
						result = false;
						//check exceptions
						//first exception check if chat to moderators is true
						if (participant != null && "-1".equals(participant.getUserID()) && rights.isChatToModeratorsAllowed()) {
							result  = true;
						} else {
							//2nd exception check if chat to presenters is true
							if (participant != null && "-2".equals(participant.getUserID()) && rights.isChatToPresentersAllowed()) {
								result  = true;
							}
						}
					}
					//User is participant, check private exception
					if (participant != null && participant.isParticipant() && rights.isPrivateChatAllowed())
						result = true;
				}
			}
		}
		catch (Exception e)
		{
			ANWDebug.log(TAG, e);
			result = false;
		}
		
		return result;
	}
	
	/**
     * Get the meeting's chat rights
	 * @return Meeting chat rights
	 */
	public final ANWChatRights getMeetingChatRights()
	{
		return mettingChatRights;
	}
	
	/**
     * Set the meeting's chat rights
	 * @param rights Meeting chat rights
	 */
	public void setMeetingChatRights(int rights)
	{
		this.mettingChatRights.setChatRights(rights);
		ANWDebug.log(TAG, "Set Chat Rights");
		ANWDebug.log(TAG, "Chat to moderator allowed  : " + this.mettingChatRights.isChatToModeratorsAllowed());
		ANWDebug.log(TAG, "Chat to presenters allowed : " + this.mettingChatRights.isChatToPresentersAllowed());
		ANWDebug.log(TAG, "Public chat allowed        : " + this.mettingChatRights.isPublicChatAllowed());
		ANWDebug.log(TAG, "Private chat allowed       : " + this.mettingChatRights.isPrivateChatAllowed());
	}
	
	/**
	 * Retrieve the user information for a given user ID. If not exist and createIfNotExist then create a new user.
	 * @param userID
	 * @param createIfNotExists
	 * @return ANWUser
	 */
	public final ANWUser getUser(String userID, boolean createIfNotExists)
	{
		ANWUser user = this.users.get(userID);
		// A user created here is returned without being stored in users; updateUser adds it.
		if (user==null && createIfNotExists)
		{
			ANWDebug.log(TAG, "User creation          : " +userID);
			user = new ANWUser(userID);
		}
		
		return user;
	}
	
	/**
	 * Get WebUserID
	 * @return String
	 */
	public final String getMyWebUserID()
	{
		return this.myWebUserID;
	}
	
	/**
	 * Set WebUserID
	 */
	public final void setMyWebUserID(String myUserID)
	{
		this.myWebUserID = myUserID;
		ANWDebug.log(TAG, "Set my web userID          : " + this.myWebUserID);
	}
	
	/**
	 * Check if private chat is allowed with moderators
	 * @return boolean
	 */
	public final boolean privateChatAllowedWithModerators()
	{
		// The "-1" pseudo-user stands for the moderators group, matching the "-1" keys used in
		// getChat.
		ANWUser user = new ANWUser("-1");
		return  this.privateChatAllowedWithThisUser(user);
	}
	
	/**
	 * Check if private chat is allowed with presenters
	 * @return boolean
	 */
	public final boolean privateChatAllowedWithPresenters()
	{
		// The "-2" pseudo-user stands for the presenters group.
		ANWUser user = new ANWUser("-2");
		return  this.privateChatAllowedWithThisUser(user);
	}

	/**
	 * Check if private chat is allowed with a given user
	 * @param user
	 * @return boolean
	 */
	public final boolean privateChatAllowedWithThisUser(ANWUser user)
	{
		// Defaults to denied, and a null user is always denied. Unlike chatAllowed, an empty own
		// ID leaves the result false.
		boolean result = false;
		if (user !=null) {
			try
			{
				String myUserID = this.getMyWebUserID();
				ANWChatRights rights = this.getMeetingChatRights();
				boolean moderators = rights.isChatToModeratorsAllowed();
				boolean presenters = rights.isChatToPresentersAllowed();
				if ((myUserID != null) && (myUserID.length() > 0))
				{
					ANWUser myuser = this.getUser(myUserID, false);

					if (rights.isPrivateChatAllowed())
					{	//Private Chat
						result = true;
					}
					if ((myuser != null) && (myuser.isModerator() == false) && (rights.isPrivateChatAllowed() == false)) {
						result = false;
						//check exceptions
						//first exception check if chat to moderators is true
						if ("-1".equals(user.getUserID()) && moderators) {
							return true;
						}
						//2nd exception check if chat to presenters is true
						if ("-2".equals(user.getUserID()) && presenters) {
							return true;
						}
					}
					//User is participant, check private exception
					if (user.isParticipant() && rights.isPrivateChatAllowed()) {
						result =  true;
					} else {
						// A moderator's own user is always allowed at this point, whatever the
						// rights say.
						if (myuser !=null && myuser.isModerator()) {
							//Moderator can always chat with all users
							result =  true;
						}
					}
				}
			}
			catch (Exception e)
			{
				ANWDebug.log(TAG, e);
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Check if current Slide is the Welcome Page
	 * @return boolean
	 */
	public final boolean currentSlideIsTheWelcomePage()
	{
		// A null slide ID, "0", or the welcome-page meeting ID all count as the welcome page.
		boolean returnValue = true;
    	String currentSlide = this.getCurrentSlideID();
    	if ((currentSlide != null) && (!(currentSlide.equals("0"))) && (!currentSlide.equals(this.getWelcomePageMeetingID())))
    		returnValue = false;
    	return returnValue;
	}
	
	/**
	 * Get Slide ID
	 * @return String
	 */
	public final String getCurrentSlideID()
	{
		synchronized(this.slideIdToken)
		{
			return this.currentSlideID;
		}
	}
	
	/**
	 * Set Slide ID
	 */
	public final void setCurrentSlideID(String slideID)
	{
		synchronized(this.slideIdToken)
		{
			this.currentSlideID = slideID;
		}
	}
	
	/**
	 * Get the welcome page meeting ID
	 * @return String
	 */
	public String getWelcomePageMeetingID()
	{
		return this.welcomePageMeetingID;
	}
	
	/**
	 * Sets the welcome page meeting id
	 *
	 */
	public final void setWelcomePageMeetingID(String meetingID)
	{
		this.welcomePageMeetingID = meetingID;
		ANWDebug.log(TAG, "Set welcome page MeetingID : " + welcomePageMeetingID);
	}

	/**
	 * Gets the Call Me Back popup enabled state.
	 *
	 * @return the Call Me Back popup state
	 */
	public boolean isCallMeBackPopupEnabled() {
		return callMeBackPopupEnabled;
	}

	/**
	 * Sets the CallMeBack popup state.
	 *
	 * @param callMeBackPopupEnabled Call Me Back state
	 */
	public void setCallMeBackPopupEnabled(boolean callMeBackPopupEnabled) {
		this.callMeBackPopupEnabled = callMeBackPopupEnabled;
	}

	/**
	 * Gets the Manual audio Dial-Out enabled state.
	 *
	 * @return the Audio Dial-Out popup state
	 */
	public boolean isAudioDialOutEnabled() {
		return audioDialOutEnabled;
	}

	/**
	 * Sets the Audio Dial-Out popup state.
	 *
	 * @param audioDialOutEnabled Audio Dial-Out state
	 */
	public void setAudioDialOutEnabled(boolean audioDialOutEnabled) {
		this.audioDialOutEnabled = audioDialOutEnabled;
	}

	public boolean isDialOutButtonDisplayed() {
		return dialOutButtonDisplayed;
	}

	public void setDialOutButtonDisplayed(boolean dialOutButtonDisplayed) {
		this.dialOutButtonDisplayed = dialOutButtonDisplayed;
	}

	public boolean isRecordingAllowed() {
		return recordingAllowed;
	}

	public void setRecordingAllowed(boolean recordingAllowed) {
		this.recordingAllowed = recordingAllowed;
	}

	public boolean isPairingOptional() {
		return pairingOptional;
	}

	public void setPairingOptional(boolean pairingOptional) {
		this.pairingOptional = pairingOptional;
	}

    public boolean isDisconnectAllWhenModeratorExits()
    {
        return disconnectAllWhenModeratorExits;
    }

    public void setDisconnectAllWhenModeratorExits(boolean disconnectAllWhenModeratorExits)
    {
        this.disconnectAllWhenModeratorExits = disconnectAllWhenModeratorExits;
    }

    public ANWMeetingRights getMeetingRights() {
        return meetingRights;
    }

    public void setMeetingRights(ANWMeetingRights meetingRights) {
        this.meetingRights = meetingRights;
    }

}
