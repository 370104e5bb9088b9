/*
 * Shared single instance that orders ANWCountryObject values by country name, ignoring case, so
 * "france" and "France" compare equal.
 */
package com.lanlevio.smartmeeting.model;

import java.util.Comparator;

public class ANWCountryComparator implements Comparator<ANWCountryObject> 
{
	public final static ANWCountryComparator COMPARATOR = new ANWCountryComparator();
	
	private ANWCountryComparator() 
	{
		super();
	}


	@Override
	public int compare(ANWCountryObject lhs, ANWCountryObject rhs) 
	{
		return lhs.getCountryName().compareToIgnoreCase(rhs.getCountryName());
	}
	
}
