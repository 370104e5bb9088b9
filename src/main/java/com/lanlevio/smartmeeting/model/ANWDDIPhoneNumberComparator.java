/*
 * Shared single instance that orders ANWDDIPhoneNumber values by their country string, ignoring
 * case.
 */
package com.lanlevio.smartmeeting.model;

import java.util.Comparator;

public class ANWDDIPhoneNumberComparator implements Comparator<ANWDDIPhoneNumber> 
{
	public final static ANWDDIPhoneNumberComparator COMPARATOR = new ANWDDIPhoneNumberComparator();
	
	private ANWDDIPhoneNumberComparator()
	{}
	
	@Override
	public int compare(ANWDDIPhoneNumber lhs, ANWDDIPhoneNumber rhs)
	{
		return lhs.getCountry().compareToIgnoreCase(rhs.getCountry());
	}
}
