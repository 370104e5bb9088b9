/*
 * Serves a fixed table of countries keyed by display name, each value carrying the name, dialing
 * prefix, prefix ID and two-letter code. Both public accessors build the static map lazily on
 * their first call, when the field is still null. Lookups use HashMap string keys, so they are
 * exact and case-sensitive. For example, "France" finds its entry, while "france" or "Morocco"
 * without " / Maroc" returns null.
 */
package com.lanlevio.smartmeeting.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ANWCountryCodes
{
	/**
	 * Stays null until the first accessor call triggers init.
	 */
	private static HashMap<String, ANWCountryObject> country;
	
	/**
	 * Fills 56 entries, each keyed by the same string passed as the object's name. Dialing
	 * prefixes are not unique, since US and Canada both use "+1", so only the name identifies an
	 * entry. Prefix IDs are not contiguous either, jumping for example from 23 to 27 and from 78
	 * to 80.
	 */
	private static final void init()
	{
		country = new HashMap<String, ANWCountryObject>();
		country.put("France", new ANWCountryObject("France", "+33", "1", "FR"));
		country.put("United Kingdom", new ANWCountryObject("United Kingdom", "+44", "2", "GB"));
		country.put("Hong-Kong", new ANWCountryObject("Hong-Kong", "+852", "3", "HK"));
		country.put("US", new ANWCountryObject("US", "+1", "4", "US"));
		country.put("Japan", new ANWCountryObject("Japan", "+81", "5", "JP"));
		country.put("Australia", new ANWCountryObject("Australia", "+61", "6", "AU"));
		country.put("Sweden", new ANWCountryObject("Sweden", "+46", "7", "SE"));
		country.put("China", new ANWCountryObject("China", "+86", "8", "CN"));
		country.put("Spain", new ANWCountryObject("Spain", "+34", "9", "ES"));
		country.put("Germany", new ANWCountryObject("Germany", "+49", "10", "DE"));
		country.put("Singapore", new ANWCountryObject("Singapore", "+65", "11", "SG"));
		country.put("Switzerland", new ANWCountryObject("Switzerland", "+41", "12", "CH"));
		country.put("Belgium", new ANWCountryObject("Belgium", "+32", "13", "BE"));
		country.put("Canada", new ANWCountryObject("Canada", "+1", "14", "CA"));
		country.put("Netherlands", new ANWCountryObject("Netherlands", "+31", "15", "NL"));
		country.put("Ireland", new ANWCountryObject("Ireland", "+353", "16", "IE"));
		country.put("Italy", new ANWCountryObject("Italy", "+39", "17", "IT"));
		country.put("Norway", new ANWCountryObject("Norway", "+47", "18", "NO"));
		country.put("Portugal", new ANWCountryObject("Portugal", "+351", "19", "PT"));
		country.put("Malaysia", new ANWCountryObject("Malaysia", "+60", "20", "MY"));
		country.put("India", new ANWCountryObject("India", "+91", "21", "IN"));
		country.put("South Korea", new ANWCountryObject("South Korea", "+82", "22", "KR"));
		country.put("Finland", new ANWCountryObject("Finland", "+358", "23", "FI"));
		country.put("Brazil", new ANWCountryObject("Brazil", "+55", "27", "BR"));
		country.put("Argentina", new ANWCountryObject("Argentina", "+54", "52", "AR"));
		country.put("Austria", new ANWCountryObject("Austria", "+43", "53", "AT"));
		country.put("Chile", new ANWCountryObject("Chile", "+56", "54", "CL"));
		country.put("Colombia", new ANWCountryObject("Colombia", "+57", "55", "CO"));
		country.put("Czech Republic", new ANWCountryObject("Czech Republic", "+420", "56", "CZ"));
		country.put("Denmark", new ANWCountryObject("Denmark", "+45", "57", "DK"));
		country.put("Egypt", new ANWCountryObject("Egypt", "+20", "58", "EG"));
		country.put("Greece", new ANWCountryObject("Greece", "+30", "59", "GR"));
		country.put("Indonesia", new ANWCountryObject("Indonesia", "+62", "60", "ID"));
		country.put("Israel", new ANWCountryObject("Israel", "+972", "61", "IL"));
		country.put("Kenya", new ANWCountryObject("Kenya", "+254", "62", "KE"));
		country.put("Luxembourg", new ANWCountryObject("Luxembourg", "+352", "63", "LU"));
		country.put("Mexico", new ANWCountryObject("Mexico", "+52", "64", "MX"));
		country.put("New Zealand", new ANWCountryObject("New Zealand", "+64", "65", "NZ"));
		country.put("Nigeria", new ANWCountryObject("Nigeria", "+234", "66", "NG"));
		country.put("Philippines", new ANWCountryObject("Philippines", "+63", "67", "PH"));
		country.put("Poland", new ANWCountryObject("Poland", "+48", "68", "PL"));
		country.put("Romania", new ANWCountryObject("Romania", "+40", "69", "RO"));
		country.put("Russia", new ANWCountryObject("Russia", "+7", "70", "RU"));
		country.put("South Africa", new ANWCountryObject("South Africa", "+27", "71", "ZA"));
		country.put("Taiwan", new ANWCountryObject("Taiwan", "+886", "72", "TW"));
		country.put("Thailand", new ANWCountryObject("Thailand", "+66", "73", "TH"));
		country.put("Turkey", new ANWCountryObject("Turkey", "+90", "74", "TR"));
		country.put("United Arab Emirates", new ANWCountryObject("United Arab Emirates", "+971", "75", "AE"));
		country.put("Vietnam", new ANWCountryObject("Vietnam", "+84", "76", "VN"));
		country.put("Zimbabwe", new ANWCountryObject("Zimbabwe", "+263", "77", "ZW"));
		country.put("Maldives", new ANWCountryObject("Maldives", "+960", "78", "MV"));
		country.put("Mauritius", new ANWCountryObject("Mauritius", "+230", "80", "MU"));
		country.put("Macau", new ANWCountryObject("Macau", "+853", "81", "MO"));
		country.put("Laos", new ANWCountryObject("Laos", "+856", "82", "LA"));
		country.put("Seychelles", new ANWCountryObject("Seychelles", "+248", "83", "SC"));
		country.put("Morocco / Maroc", new ANWCountryObject("Morocco / Maroc", "+212", "84", "MA"));
	}
	
	/**
	 * The parameter shadows the static field, which is why the map is reached through the class
	 * name. An unknown name yields null.
	 */
	public static final ANWCountryObject getCountryCodes(String country)
	{
		if(ANWCountryCodes.country == null)
			init();
		
		return ANWCountryCodes.country.get(country);
	}
	
	/**
	 * Each call builds a new ArrayList from the map values, so callers can sort it, for instance
	 * with ANWCountryComparator, without touching the table. HashMap gives no defined order, so a
	 * sort is needed for any stable ordering. The country objects themselves are shared with the
	 * map.
	 */
	public static final List<ANWCountryObject> getListCountryCodes()
	{
		if(ANWCountryCodes.country == null)
			init();
		
		return new ArrayList<ANWCountryObject>(ANWCountryCodes.country.values());
	}
	
}
