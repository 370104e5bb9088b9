/*
 * Holds one meeting attendee's state: ids, name, role code, call type, audio and status flags, and
 * a status icon. Changing the user id or audio id keeps the previous value as a backup, so
 * isUserOfID still recognises events that carry the old id. Role checks compare userRole with the
 * string constants, and the icon is read and written under a lock.
 */
package com.lanrotor.anywhere.model;

import com.lanrotor.anywhere.util.ANWDebug;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is the class which defines the User Object
 * 
 *
 */
public class ANWUser {
	private static final String TAG = "ANW_User";
	
	/**
	 * Status shown for a user; the constructor starts every user at NONE.
	 */
	public enum icon {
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
	
	/**
	 * Role codes are strings matched with equals; note that participant is 1 and presenter is 2.
	 */
	public static final String USER_ROLE_MODERATOR = "0";
	public static final String USER_ROLE_PRESENTER = "2";
	public static final String USER_ROLE_PARTICIPANT = "1";
	
	/**
	 * Values for callType; an unset user reads 0, CALL_TYPE_NO_CALL, because int fields default to
	 * zero.
	 */
	public static final int CALL_TYPE_NO_CALL = 0;
	public static final int CALL_TYPE_INCOMING_CALL = 1;
	public static final int CALL_TYPE_OUTGOING_CALL = 2;
	public static final int CALL_TYPE_CALL_IN_PROGRESS = 3;
	
	private String userID;
	private String audioUserID;
	/**
	 * Only one previous id is kept: a second setUserId overwrites this with the id set just before
	 * it.
	 */
	private String bakupUserID;
	private String bakupAudioUserID;
	private String phone;
	private String comment;
	private String arrival;
	private String userName;
	private boolean isMe;
	private String userRole;
	private int callType;
	private String subConfIndex;
	private String docRights;
	private boolean isMuted;
	private boolean isTalking;
	private boolean isHoldOn;
	private boolean isIntercepted;
	private boolean isMoving;
	private String nextQA;	
	private icon userIcon;
	private boolean isAudioOnly;
	private boolean isPaired;
	
	/**
	 * An interned literal, so all ANWUser instances share this one lock for the icon.
	 */
	private String userToken = "userToken";
	
	/**
	 * Constructor
	 * @param userIDToSet User's identifier
	 */
	public ANWUser(String userIDToSet){
		userID = userIDToSet;
		userIcon = icon.NONE;
	}

	public String getAudioUserID() {
		return audioUserID;
	}

	public void setAudioUserID(String audioUserID) {
		// The backup must be taken before the overwrite, otherwise the old audio id is lost.
		this.bakupAudioUserID = this.audioUserID;
		this.audioUserID = audioUserID;
		ANWDebug.log(TAG, "Set audio user id: " + this.audioUserID);
	}
	
	/**
	 * The Boolean is unboxed into a primitive field, so passing null throws NullPointerException.
	 */
	public void setIsPaired(Boolean pairedToSet){
		isPaired = pairedToSet;
	}
	
	public Boolean IsPaired(){
		return isPaired;
	}
	
	public void setUserId(String inUserId) 
	{
		bakupUserID = userID;
		userID = inUserId;
	}
	
	public String getUserID() 
	{
		return userID;
	}
	
	public icon GetUserIcon()
	{
		synchronized(userToken){
			return userIcon;
		}
	}
	
	public void SetUserIcon(icon selectedIcon)
	{
		synchronized(userToken){
			userIcon = selectedIcon;
		}
	}
	
	public Boolean IsAudioOnly()
	{
		return isAudioOnly;
	}
	
	/**
	 * @param isUserAudio the isUserAudio to set
	 */
	public void setAudioOnly(boolean isUserAudio) {
		this.isAudioOnly = isUserAudio;
	}

	public String getUserName() {
		return userName;
	}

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

	public void setPhone(String phone) 
	{
		this.phone = phone;
	}

	/**
	 * Reformats the stored arrival from yyyy-MM-dd-HH-mm-ss to HH:mm:ss, dropping the date and
	 * turning the time's hyphens into colons; a null arrival makes parse throw, so null comes
	 * back.
	 */
	public String getArrival()
	{		
		try
		{
			// Formatters are built on each call, so none is shared between threads.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			DateFormat df_output = new SimpleDateFormat("HH:mm:ss");
			
			Date dateArrival = df.parse(arrival);
			
			return df_output.format(dateArrival);
			
			}catch(Exception e)
			{
				
			}
			// Fall back to the raw value when it cannot be parsed
			return arrival;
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

	public String getDocRights() {
		return docRights;
	}

	public void setDocRights(String docRights) {
		this.docRights = docRights;
	}
	
	final public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public String getSubConfIndex() {
		return subConfIndex;
	}

	public void setSubConfIndex(String subConfIndex) {
		this.subConfIndex = subConfIndex;
	}
	
	public boolean isMuted() {
		return isMuted;
	}

	public void setMuted(boolean isMuted) {
		this.isMuted = isMuted;
	}	

	public boolean isTalking() {
		return isTalking;
	}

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
	
	final public boolean isModerator() {
		try	{
			// Calling equals on the constant makes a null role yield false rather than throw.
			return USER_ROLE_MODERATOR.equals(userRole);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
			return false;
		}
	}
	
	final public boolean isPresenter() {
		try	{
			return USER_ROLE_PRESENTER.equals(userRole);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
			return false;
		}
	}

	final public boolean isParticipant() {
		try	{
			return USER_ROLE_PARTICIPANT.equals(userRole);
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
			return false;
		}
	}
	
	/**
	 * Checks whether the given id is one of this user's current or previous ids
	 */
	final public boolean isUserOfID(String userIdToCheck) {
		// A null id yields false; otherwise it is matched against the current and backup user and
		// audio ids, and unset ones never match because equals(null) is false.
		return userIdToCheck!=null && (userIdToCheck.equals(userID)
				|| userIdToCheck.equals(audioUserID)
				|| userIdToCheck.equals(this.bakupUserID)
				|| userIdToCheck.equals(this.bakupAudioUserID));
	}
}
