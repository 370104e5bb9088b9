/*
 * Sorts the user whose id equals myID first and everyone else by name, ignoring case; setMyID on
 * the shared instance affects every sort that uses it.
 */
package com.lanrotor.anywhere.view;

import com.lanrotor.anywhere.model.ANWUser;

import java.util.Comparator;

public class ANWParticipantComparator implements Comparator<ANWUser> {

	public static final ANWParticipantComparator COMPARATOR = new ANWParticipantComparator();
	private String myID;
	
	private ANWParticipantComparator() { }
	
	public final void setMyID(String myID) {
		this.myID = myID;
	}
	
	/**
	 * Two entries with myID compare equal; for others, "bob" sorts before "Carol".
	 */
	public int compare(ANWUser lhs, ANWUser rhs) {
		
		if (lhs.getUserID().equals(this.myID))
			return rhs.getUserID().equals(this.myID) ? 0 : -1;
		
		if (rhs.getUserID().equals(this.myID))
			return 1;

		return lhs.getUserName().compareToIgnoreCase(rhs.getUserName());
	}

}
