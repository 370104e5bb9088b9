/*
 * Builds a list of ANWDDIPhoneNumber from SAX events. startDocument creates the list, and each
 * start tag replaces the text buffer. An AudioAccessNumber start also opens a new entry.
 * characters accumulates text, and endElement copies the buffered text into the entry field whose
 * tag matches. A closing AudioAccessNumber appends the entry, and getEntries returns the result
 * once parsing is done.
 */
package com.lanlevio.smartmeeting.model;

import com.lanlevio.smartmeeting.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ANWDDIPhoneNumberListParser extends DefaultHandler
{
	private static final String AUDIO_ACCESS_NUMBER = "AudioAccessNumber";
	private static final String PHONE_NUMBER = "PhoneNumber";
	private static final String LANGUAGE = "Language";
	private static final String COUNTRY = "Country";
	private static final String COUNTRY_CODE = "CountryCode";
	private static final String TYPE = "Type";
	private static final String COMMENT = "Comment";
	private static final String DISPLAYED = "Displayed";
	
	/**
	 * True between an AudioAccessNumber start and end, so child text outside an entry is never
	 * stored.
	 */
	private boolean readItem;
	
	private List<ANWDDIPhoneNumber> entries;
	private ANWDDIPhoneNumber entry;
	
	private StringBuffer stringBuffer;
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if(stringBuffer != null)
			stringBuffer.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		// Tag names are compared case-insensitively against localName, which SAX fills only when
		// namespace processing is enabled.
		if(readItem)
		{
			if(localName.equalsIgnoreCase(PHONE_NUMBER))
				entry.setPhoneNumber(stringBuffer.toString());
			
			if(localName.equalsIgnoreCase(LANGUAGE))
				entry.setLanguage(stringBuffer.toString());
			
			if(localName.equalsIgnoreCase(COUNTRY))
				entry.setCountry(stringBuffer.toString());
			
			if(localName.equalsIgnoreCase(COUNTRY_CODE))
				entry.setCountryCode(stringBuffer.toString());
			
			if(localName.equalsIgnoreCase(TYPE))
				entry.setType(stringBuffer.toString());
			
			if(localName.equalsIgnoreCase(COMMENT))
				entry.setComment(stringBuffer.toString());
			
			if(localName.equalsIgnoreCase(DISPLAYED))
				entry.setDisplayed(stringBuffer.toString());
		}
		
		// Appends the entry and stops field capture, so a later stray tag cannot overwrite it.
		if(localName.equalsIgnoreCase(AUDIO_ACCESS_NUMBER))
		{
			entries.add(entry);
			readItem = false;
			
			ANWDebug.log("PARSER XML", "ADDED size = " + entries.size());
		}
	}

	@Override
	public void startDocument() throws SAXException 
	{
		super.startDocument();
		
		entries = new ArrayList<ANWDDIPhoneNumber>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		// Resetting at every start tag means the buffer holds only text that follows the most
		// recent opening tag, which suits leaf elements like PhoneNumber.
		stringBuffer = new StringBuffer();
		
		if(localName.equalsIgnoreCase(AUDIO_ACCESS_NUMBER))
		{
			entry = new ANWDDIPhoneNumber();
			this.readItem = true;
		}
	}
	
	public List<ANWDDIPhoneNumber> getEntries() 
	{
		return entries;
	}
}
