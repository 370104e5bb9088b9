/*
 * Reads a compatibility response with SAX, keeping the text of the compatibility, version and
 * message elements found inside the root element. Each startElement call starts a fresh text
 * buffer, characters appends to it, and endElement copies it into the matching field. After
 * parsing, the getters return the captured strings, or null for any element that was absent.
 */
package com.lanrotor.anywhere.controller;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for compatibility
 */
public class ANWCompatibilityCheckParser extends DefaultHandler {

	/**
	 * True only between the start and end of the root element, so matching tags outside it are
	 * ignored.
	 */
	private boolean readItem;

	private static final String START = "xml";

	private static final String COMPATIBILITY = "compatibility";
	private String compatibility;
	
	/**
	 * Element names are compared ignoring case, so the tag must read anwvesrion exactly as spelled
	 * here.
	 */
	private static final String VERSION = "anwvesrion";
	private String anwVersion;
	
	private static final String MESSAGE = "message";
	private String message;
	
	// Text of the current element
	private StringBuffer stringBuffer;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (stringBuffer != null) {
			stringBuffer.append(new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// A repeated tag overwrites the earlier value, so the last occurrence wins.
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
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// A new buffer per element means a parent's text is lost once a child opens; only leaf
		// text is reliable.
		stringBuffer = new StringBuffer();

		if (localName.equalsIgnoreCase(START)) {
			readItem = true;
		}
	}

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
