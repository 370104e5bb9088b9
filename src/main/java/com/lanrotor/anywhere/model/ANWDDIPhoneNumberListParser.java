/*
 * SAX handler that turns AudioAccessNumber elements into ANWDDIPhoneNumber objects. startDocument
 * creates the result list, each opening AudioAccessNumber creates a fresh entry, the known child
 * elements copy their collected text into it, and the closing AudioAccessNumber adds it to the
 * list. getEntries returns null until a document has been started.
 */
package com.lanrotor.anywhere.model;

import com.lanrotor.anywhere.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ANWDDIPhoneNumberListParser extends DefaultHandler {

	private List<ANWDDIPhoneNumber> entries;
	private ANWDDIPhoneNumber entry;
	/**
	 * Reset at every start tag, so at an end tag it holds only the text received since the most
	 * recent opening element.
	 */
	private StringBuffer stringBuffer;
	private boolean readItem;
	
	// list the DDI
	private static final String AUDIO_ACCESS_NUMBER = "AudioAccessNumber";
	
	// inside each item
	private static final String PHONE_NUMBER 		= "PhoneNumber";
	private static final String LANGUAGE 			= "Language";
	private static final String COUNTRY 			= "Country";
	private static final String COUNTRY_CODE 		= "CountryCode";
	private static final String TYPE 				= "Type";
	private static final String COMMENT 			= "Comment";
	private static final String DISPLAYED 			= "Displayed";
	

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text arriving before the first start tag is dropped; SAX may deliver one element's text
		// over several calls, which are appended together here.
		if(stringBuffer != null) {
			this.stringBuffer.append(new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Child names match case-insensitively on localName, which SAX fills only when the parser
		// is namespace aware.
		if(this.readItem) {
			if(localName.equalsIgnoreCase(PHONE_NUMBER)) {
				entry.setPhoneNumber(stringBuffer.toString());
			}

			if(localName.equalsIgnoreCase(LANGUAGE)) {
				entry.setLanguage(stringBuffer.toString());
			}

			if(localName.equalsIgnoreCase(COUNTRY)) {
				entry.setCountry(stringBuffer.toString());
			}
			
			if(localName.equalsIgnoreCase(COUNTRY_CODE)) {
				entry.setCountryCode(stringBuffer.toString());
			}

			if(localName.equalsIgnoreCase(TYPE)) {
				entry.setType(stringBuffer.toString());
			}
			
			if(localName.equalsIgnoreCase(COMMENT)) {
				entry.setComment(stringBuffer.toString());
			}
			
			if(localName.equalsIgnoreCase(DISPLAYED)) {
				entry.setDisplayed(stringBuffer.toString());
			}
		}

		// Closing the item adds the entry and turns off child matching, so same-named elements
		// outside an item leave the entry untouched.
		if(localName.equalsIgnoreCase(AUDIO_ACCESS_NUMBER)) { 
			entries.add(entry);
			this.readItem = false;
			ANWDebug.log("PARSER XML", "ADDED size = " + entries.size());
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		entries = new ArrayList<ANWDDIPhoneNumber>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		this.stringBuffer = new StringBuffer();
		
		if(localName.equalsIgnoreCase(AUDIO_ACCESS_NUMBER)) {
			entry = new ANWDDIPhoneNumber();
			this.readItem = true;
		}
	}

	public List<ANWDDIPhoneNumber> getEntries() {
		return this.entries;
	}
}
