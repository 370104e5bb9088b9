package com.lanrotor.anywhere.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;

/**
 * The device's address book: the contacts provider (authority com.android.contacts) with a few
 * phone contacts, each at content://com.android.contacts/data/phones/ID, so that a pick from the
 * contacts app can be answered with one of them (see README).
 */
public class Contacts extends ContentProvider {

	/** The phone contacts: id, name, number. */
	private static final String[][] PHONES = {
			{ "1", "Bob Martin", "+44 7700 900123" },
			{ "2", "Claire Petit", "+33 6 12 34 56 78" } };

	@Override
	public boolean onCreate() {
		return true;
	}

	/** data/phones: all the phone contacts; data/phones/ID: that one. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() < 2 || !path.get(0).equals("data") || !path.get(1).equals("phones"))
			return null;
		String[] columns = projection != null ? projection : new String[] { BaseColumns._ID, Phone.DISPLAY_NAME, Phone.NUMBER };
		MatrixCursor cursor = new MatrixCursor(columns);
		for (String[] phone : PHONES) {
			if (path.size() > 2 && !path.get(2).equals(phone[0]))
				continue;
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = columns[i].equals(BaseColumns._ID) ? phone[0]
						: columns[i].equals(Phone.DISPLAY_NAME) ? phone[1] : columns[i].equals(Phone.NUMBER) ? phone[2] : null;
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPathSegments().size() > 2 ? Phone.CONTENT_ITEM_TYPE : Phone.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the address book is read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the address book is read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the address book is read only");
	}
}
