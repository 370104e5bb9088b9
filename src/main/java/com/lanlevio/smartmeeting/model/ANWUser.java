package com.lanlevio.smartmeeting.model;

import com.lanlevio.smartmeeting.util.ANWDebug;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A session participant, identified by a web ID and an audio ID. The previous value of each ID is
 * kept so that isUserOfID still matches it.
 */
public class ANWUser {
	private static final String TAG = "ANW_User";
	/**
	 * callType holds one of these values. A new user starts at CALL_TYPE_NO_CALL because int
	 * fields default to 0.
	 */
	public static final int CALL_TYPE_NO_CALL = 0;
	public static final int CALL_TYPE_INCOMING_CALL = 1;
	public static final int CALL_TYPE_OUTGOING_CALL = 2;
	public static final int CALL_TYPE_CALL_IN_PROGRESS = 3;
	/**
	 * Role codes are compared as strings. The participant code is "1" and the presenter code is
	 * "2", which is not the order they are declared in.
	 */
	public static final String USER_ROLE_MODERATOR = "0";
	public static final String USER_ROLE_PRESENTER = "2";
	public static final String USER_ROLE_PARTICIPANT = "1";
	
	
    public static enum icon {
    	SPEAKING,
    	CALLING,
    	WEB,
    	AUDIO,
    	MUTED,
    	HOLDON,
    	PUBLICCHAT,
    	WAITING,
    	NONE
    }
	private String userID;
	private String bakupUserID;
	private String bakupAudioUserID;
	private String userName;
	private String subConfIndex;
	
	private String audioUserID;
	private icon userIcon;
	private boolean isAudioOnly;
	private boolean isPaired;
	private boolean isMuted;
	private boolean isTalking;
	private boolean isHoldOn;
	private boolean isMe;
	private String phone;
	private String arrival;
	private String comment;
	private String docRights;
	private String userToken = "userToken";
	private int callType;
	private boolean isIntercepted;
	private boolean isMoving;
	
	//initial values: 0: moderator, 1: participant, 2: presenter
	private String userRole;
	private String nextQA;

    /**
     * Only the ID and the icon are set here. Every flag starts false, and the role, name, audio ID
     * and the other strings start null.
     */
    public ANWUser (String userID){
		this.userID = userID;
		this.userIcon = icon.NONE;
    }
    
    /**
     * Gets the audio user id
     */
    public String getAudioUserID() {
		return this.audioUserID;
	}
	
    /**
     * Sets the audio user id and keeps a backup of the current id
     */
    public void setAudioUserID(String audioUserID) {
		// Only one previous audio ID is kept, so a second change discards the first.
		this.bakupAudioUserID = this.audioUserID;
    	this.audioUserID = audioUserID;
    	ANWDebug.log(TAG, "Set audio user id: " + this.audioUserID);
	}
    
    /**
     * Sets the ispaired field to paired
     */
    public void setIsPaired(Boolean paired) {
		this.isPaired = paired;
	}
    
    /**
     * Retrieves the ispaired field
     */
    public Boolean IsPaired() {
		return this.isPaired;
	}
	
    /**
     * Overrides the userID with a new updated userID
     */
	public void setUserId(String usrID) {
		// Only one previous ID is kept, so a second change discards the first.
		this.bakupUserID = userID;
    	this.userID = usrID;
	}	

	public String getUserID() {
		return userID;
	}
	
	public icon GetUserIcon() {
		synchronized (userToken) {
			return userIcon;	
		}		
	}

	public void SetUserIcon(icon usrIcon) {
		synchronized (userToken) {
			this.userIcon = usrIcon;	
		}		
	}
	
	public Boolean IsAudioOnly() {
		return this.isAudioOnly;
	}
	
	public void setAudioOnly(boolean isAudioOnly) {
		this.isAudioOnly = isAudioOnly;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public boolean isMe() {
		return isMe;
	}

	public void setMe(boolean isMe) {
		this.isMe = isMe;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Expects arrival as yyyy-MM-dd-HH-mm-ss and returns it as HH:mm:ss. An arrival ending
	 * -09-15-30 yields 09:15:30.
	 */
	public String getArrival() {
		String out = "";
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			DateFormat newDateFormat = new SimpleDateFormat("HH:mm:ss");
			Date date = dateFormat.parse(this.arrival);
			out = newDateFormat.format(date);
		}
		catch(Exception ex) {
			// A null or unparsable arrival falls back to the raw stored string, which may itself
			// be null.
			out = this.arrival;
		}
		return out;
	}

	public void setArrival(String arrival) {
		this.arrival = arrival;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the docRights
	 */
	public String getDocRights() {
		return docRights;
	}

	/**
	 * @param docRights the docRights to set
	 */
	public void setDocRights(String docRights) {
		this.docRights = docRights;
	}

	public final int getCallType() {
		return callType;
	}

	/**
	 * Sets the call type for this user
	 */
	public void setCallType(int callType) {
		this.callType = callType;
	}

	public String getSubConfIndex() {
		return subConfIndex;
	}

	/**
	 * @param subConfIndex the subConfIndex to set
	 */
	public void setSubConfIndex(String subConfIndex) {
		this.subConfIndex = subConfIndex;
	}
	
	/**
    * Returns whether user is muted
    */
   public boolean isMuted() {
       return isMuted;
   }
   
   /**
    * Sets the mute status of user
    */
   public void setMuted(boolean isMuted) {
       this.isMuted = isMuted;
   }
	
	/**
    * Returns whether user is talking or not
    */
   public boolean isTalking() {
       return isTalking;
   }
   
   /**
    * Sets the state of talking for this user
    */
   public void setTalking(boolean isTalking) {
       this.isTalking = isTalking;
   }
   
   public boolean isHoldOn() {
	   return isHoldOn;
   }
   
   public void setHoldOn(boolean isHoldOn) {
	   this.isHoldOn = isHoldOn;
   }
	
	public boolean isIntercepted() {
		return isIntercepted;
	}

	public void setIntercepted(boolean isIntercepted) {
		this.isIntercepted = isIntercepted;
	}

	public boolean isMoving() {
		return isMoving;
	}

	public void setMoving(boolean isMoving) {
		this.isMoving = isMoving;
	}
	
	/**
	 * Gets the user role of this user
	 * 0: Moderator
	 * 1: Participant
	 * 2: Presenter
	 */
	public String getUserRole() {
		return userRole;
	}
	
	public void setUserRole(String userRole) {
	   	this.userRole = userRole;
	}
	
	public String getNextQA() {
		return nextQA;
	}
	
	public void setNextQA(String nextQA) {
		this.nextQA = nextQA;
	}
	
	/**
	 * Returns whether this user is a moderator
	 */
	public final boolean isModerator() {
		boolean out;
		try {
			// Because the constant is on the left of equals, an unset role gives false instead of
			// throwing.
			out = USER_ROLE_MODERATOR.equals(this.userRole);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
			out = false;
		}

		return out;
	}
	
	/**
	 * Returns whether this user is a presenter
	 */
	public final boolean isPresenter() {
		boolean out;
		try {
			out = USER_ROLE_PRESENTER.equals(this.userRole);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
			out = false;
		}

		return out;
	}
	
	/**
	 * Returns whether this user is a participant
	 */
	public final boolean isParticipant() {
		boolean out;
		try {
			out = USER_ROLE_PARTICIPANT.equals(this.userRole);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
			out = false;
		}

		return out;
	}
	
	/**
	 * Returns whether this user matches the provided ID, current or backed up
	 */
	public final boolean isUserOfID(String contentUserID) {
		// A null ID never matches. Otherwise a match on the current or previous web or audio ID
		// counts, so events that carry an ID which has just been replaced still resolve to this
		// user.
		return contentUserID != null &&
			(contentUserID.equals(this.userID) ||
			contentUserID.equals(this.audioUserID) ||
			contentUserID.equals(this.bakupUserID) ||
			contentUserID.equals(this.bakupAudioUserID));
	}

}
