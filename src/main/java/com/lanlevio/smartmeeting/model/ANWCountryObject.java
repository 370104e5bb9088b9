package com.lanlevio.smartmeeting.model;

/**
 * No setters, so a country object never changes after construction. The prefix keeps its leading
 * "+", and the code is the two letter form used in ANWCountryCodes.
 */
public class ANWCountryObject
{
	private String countryName;
	private String countryPrefix;
	private String countryPrefixID;
	private String countryCode;
		
	public ANWCountryObject(String countryName, String countryPrefix, String countryPrefixID, String countryCode)
	{
		super();
		this.countryName = countryName;
		this.countryPrefix = countryPrefix;
		this.countryPrefixID = countryPrefixID;
		this.countryCode = countryCode;
	}

	/*
	/// <summary>
	/// retourne le nom du pays représenté par cet objet
	/// </summary>
	*/
	public String getCountryName()
	{
		return countryName;
	}
	
	/*
	/// <summary>
	/// retourne le prefix du pays représenté par cet objet
	/// </summary>
	*/
	public String getCountryPrefix()
	{
		return countryPrefix;
	}
	
	/*
	/// <summary>
	/// retourne l'id du prefix du pays représenté par cet objet
	/// </summary>
	*/
	public String getCountryPrefixID()
	{
		return countryPrefixID;
	}
	
	/*
	/// <summary>
	/// retourne le code du pays représenté par cet objet
	/// </summary>
	*/
	public String getCountryCode()
	{
		return countryCode;
	}

}
