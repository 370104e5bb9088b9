/*
 * SAX handler that pulls three text values out of a compatibility reply: the compatibility,
 * anwvesrion and message elements inside the xml element. startElement opens a fresh buffer for
 * every element. characters appends to it, since the parser may split text across several calls.
 * endElement copies the buffer into the matching field while inside xml. Names match
 * case-insensitively, and each getter returns null when its element never appeared.
 */
package com.lanlevio.smartmeeting.controller;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ANWCompatibilityCheckParser extends DefaultHandler {

	/** THIS IS THE NODE WHICH WE ARE LOOKING FOR */
	private static final String START = "xml";
	private static final String COMPATIBILITY = "compatibility";
	private static final String VERSION = "anwvesrion";
	private static final String MESSAGE = "message";

	private String compatibility = null;
	private String anwVersion = null;
	private String message = null;

	/** WE CAN USE THIS BOOLEAN TO CHECK IF WE ARE READING THE ITEM ATTRIBUTE */
	private boolean readItem;
	private StringBuffer stringBuffer;

	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		if (stringBuffer != null) {
			stringBuffer.append(new String(chars, start, length));
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// Elements outside xml are ignored because readItem is true only between its start and end
		// tags.
		if (readItem) {
			if (localName.equalsIgnoreCase(COMPATIBILITY)) {
				compatibility = stringBuffer.toString();
			}
			if (localName.equalsIgnoreCase(VERSION)) {
				anwVersion = stringBuffer.toString();
			}
			if (localName.equalsIgnoreCase(MESSAGE)) {
				message = stringBuffer.toString();
			}
		}
		if (localName.equalsIgnoreCase(START)) {
			readItem = false;
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		stringBuffer = new StringBuffer();
		if (localName.equalsIgnoreCase(START)) {
			readItem = true;
		}
	}

	// ***********************************************************************************
	// GETTERS //
	// ***********************************************************************************
	public String getCompatibility() {
		return compatibility;
	}

	public String getAnwVersion() {
		return anwVersion;
	}

	public String getMessage() {
		return message;
	}
}
