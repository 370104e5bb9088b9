/*
 * Unchanging record of one country entry: display name, dialing prefix such as "+33", prefix ID
 * string and two-letter country code, all set once in the constructor.
 */
package com.lanrotor.anywhere.model;

public class ANWCountryObject {

	private String countryName;
	private String countryPrefix;
	private String countryPrefixID;
	private String countryCode;
	
	public ANWCountryObject(String name, String prefix, String prefixID, String countryCode) {
		this.countryName = name;
		this.countryPrefix = prefix;
		this.countryPrefixID = prefixID;
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCountryPrefix() {
		return countryPrefix;
	}

	public String getCountryPrefixID() {
		return countryPrefixID;
	}
	
	public String getCountryCode() {
		return countryCode;
	}
}
