/*
 * Orders countries by name ignoring case, for example "belgium" before "Canada"; the constructor
 * is private, so the shared COMPARATOR instance is the only one.
 */
package com.lanrotor.anywhere.model;

import java.util.Comparator;

public class ANWCountryComparator implements Comparator<ANWCountryObject>{
	
	public static final ANWCountryComparator COMPARATOR = new ANWCountryComparator();
	
	private ANWCountryComparator() {
	}
	
	@Override
	public int compare(ANWCountryObject c1, ANWCountryObject c2) {
		return c1.getCountryName().compareToIgnoreCase(c2.getCountryName());
	}
}
