/*
 * Sorts ANWDDIPhoneNumber entries by country name ignoring case; a null country on either side
 * throws NullPointerException.
 */
package com.lanrotor.anywhere.model;

import java.util.Comparator;

public class ANWDDIPhoneNumberComparator implements Comparator<ANWDDIPhoneNumber>{
	public static final ANWDDIPhoneNumberComparator COMPARATOR = new ANWDDIPhoneNumberComparator();

	private ANWDDIPhoneNumberComparator() {
	}
	
	@Override
	public int compare(ANWDDIPhoneNumber lhs, ANWDDIPhoneNumber rhs) {
		return lhs.getCountry().compareToIgnoreCase(rhs.getCountry());
	}
	
}
