package com.lanrotor.anywhere.model;

/**
 * One dial-in number of the audio conference, read from an AudioAccessNumber element of
 * GetPhoneNumbersList.aspx by ANWDDIPhoneNumberListParser. Every value is the raw element text.
 * Fields start empty rather than null, so an element missing from the XML still sorts by country
 * and compares by country code.
 */
public class ANWDDIPhoneNumber {

	private String phoneNumber = "";
	private String language = "";
	private String country = "";
	private String countryCode = "";
	/**
	 * "FRE" (any case) marks a toll-free number; any other value is a toll number.
	 */
	private String type = "";
	private String comment = "";
	/**
	 * Kept as the server sends it; nothing filters on it.
	 */
	private String displayed = "";

	public ANWDDIPhoneNumber() {
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDisplayed(String displayed) {
		this.displayed = displayed;
	}
}
