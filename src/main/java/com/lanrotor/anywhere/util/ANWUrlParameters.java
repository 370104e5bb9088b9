/*
 * Keeps URL parameters as a name-to-value map, filled from an alternating name/value array or from
 * an encoded string. The encoded form is Base64 of crypt output over UTF-16LE text in which names
 * and values alternate, separated by NUL characters. toCryptedString builds that form and
 * AddCryptedParameters reads it back with the same static key, so the two must stay in step.
 */
package com.lanrotor.anywhere.util;

import android.util.Base64;

import com.lanrotor.anywhere.util.cryptography.ANWCryptography;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ANWUrlParameters {
	// Key used to encrypt and decrypt the URL parameters
	private static final byte[] _cryptKey = { 0, 0, 0, 0, 0, 0, 0 };

	private HashMap<String, String> _parameters = new HashMap<String, String>();

	private ANWUrlParameters() {
	}

	public ANWUrlParameters(String paramString) throws UnsupportedEncodingException {
		AddCryptedParameters(paramString);
	}

	/**
	 * Pairs are read as name then value; an odd trailing element is dropped, so {"a","1","b"}
	 * stores only a=1.
	 */
	public ANWUrlParameters(String[] params) {
		for (int i = 1; i < params.length; i += 2)
			_parameters.put(params[(i - 1)], params[i]);
	}

	public void AddCryptedParameters(String paramString) throws UnsupportedEncodingException {
		// Spaces become '+' again, since '+' is in the Base64 alphabet and can arrive as a space
		// after URL decoding.
		byte[] bytes = Base64.decode(paramString.replace(" ", "+"), 0);
		byte[] decryptedBytes = ANWCryptography.crypt(bytes, _cryptKey);
		String[] decryptedParams = new String(decryptedBytes, "UTF-16LE").split("\000");
		// Both branches overwrite an existing name. Because split drops trailing empty strings, a
		// final empty value leaves an unpaired name that is skipped: "a","1","b","" stores only
		// a=1.
		for (int i = 1; i < decryptedParams.length; i += 2)
			if (containsKey(decryptedParams[(i - 1)]).booleanValue())
				setValue(decryptedParams[(i - 1)], decryptedParams[i]);
			else
				this._parameters.put(decryptedParams[(i - 1)], decryptedParams[i]);
	}

	public void put(String name, String value) {
		this._parameters.put(name, value);
	}

	public void remove(String name) {
		this._parameters.remove(name);
	}

	public String getValue(String itemName) {
		return this._parameters.get(itemName);
	}

	public String setValue(String itemName, String itemValue) {
		return this._parameters.put(itemName, itemValue);
	}

	public int size() {
		return this._parameters.size();
	}

	public Boolean containsKey(String key) {
		return Boolean.valueOf(this._parameters.containsKey(key));
	}

	/**
	 * params must have even length, or reading params[i + 1] throws; {"a","1"} becomes a, NUL, 1
	 * once the last separator is cut.
	 */
	public static String toCryptedString(String[] params) throws UnsupportedEncodingException {
		String str = "";
		for (int i = 0; i < params.length; i += 2)
			str = str + params[i] + '\000' + params[(i + 1)] + '\000';
		if (str.length() > 0)
			str = str.substring(0, str.length() - 1);
		byte[] bytes = str.getBytes("UTF-16LE");
		byte[] cryptedBytes = ANWCryptography.crypt(bytes, _cryptKey);
		// Flag 0 lets Base64 wrap long output with line breaks, which are stripped so the result
		// stays on one line.
		return Base64.encodeToString(cryptedBytes, 0).replace("\r", "").replace("\n", "");
	}
}
