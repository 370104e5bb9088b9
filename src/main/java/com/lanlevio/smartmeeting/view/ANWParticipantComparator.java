/*
 * Orders participants with the current user first and the rest by user name, ignoring case. A
 * single shared instance does the sorting, so the ID set through setMyID applies to every sort
 * that uses it.
 */
package com.lanlevio.smartmeeting.view;

import com.lanlevio.smartmeeting.model.ANWUser;

import java.util.Comparator;

/**
 * ANWParticipantComparator is the domain object used to compare parcipant by
 * name.
 * 
 * 
 */
public class ANWParticipantComparator implements Comparator<ANWUser> {

	/** ANWParticipantComparator instance */
	public static final ANWParticipantComparator COMPARATOR = new ANWParticipantComparator();

	/** My ID */
	private String myID;

	// ==========================================================================
	//
	// Constructor
	//
	// ==========================================================================

	/**
	 * Constructor of ANWParticipantComparator.
	 */
	private ANWParticipantComparator() {
	}

	// ==========================================================================
	//
	// Publics
	//
	// ==========================================================================

	public final void setMyID(final String myID) {
		// Until this is called myID is null and no user counts as the current one, so the order is
		// by name alone.
		this.myID = myID;
	}

	// ==========================================================================
	//
	// Override
	//
	// ==========================================================================

	@Override
	public int compare(final ANWUser lhs, final ANWUser rhs) {
		// With myID "7", user 7 named Zoe sorts before user 3 named adam; two other users compare
		// as adam before Bob.
		final boolean lhsMine = lhs.getUserID().equals(this.myID);
		final boolean rhsMine = rhs.getUserID().equals(this.myID);
		if (lhsMine != rhsMine) {
			return lhsMine ? -1 : 1;
		}
		return lhs.getUserName().compareToIgnoreCase(rhs.getUserName());
	}
}
