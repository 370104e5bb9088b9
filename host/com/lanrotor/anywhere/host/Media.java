package com.lanrotor.anywhere.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (authority media): the files that the host has scanned, each at
 * content://media/external/file/ID with its path in the DATA column, as a picker answers them.
 * A pick of a file path scans that file first (see Device.pick and README).
 */
public class Media extends ContentProvider {

	/** The scanned files; a file's id is its place in this list, from 1. */
	private final List<File> files = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Scans a file into the store (once) and answers its content URI. */
	public synchronized Uri scan(File file) {
		File absolute = file.getAbsoluteFile();
		if (!absolute.isFile())
			throw new IllegalArgumentException("no file " + file);
		if (!files.contains(absolute))
			files.add(absolute);
		return MediaStore.Files.getContentUri("external", files.indexOf(absolute) + 1);
	}

	/** external/file/ID (or images/media/ID): that file, with the columns asked for. */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = file(uri);
		if (file == null)
			return null;
		String[] columns = projection != null ? projection
				: new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME };
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++)
			row[i] = columns[i].equals(MediaStore.MediaColumns._ID) ? uri.getLastPathSegment()
					: columns[i].equals(MediaStore.MediaColumns.DATA) ? file.getPath()
					: columns[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName()
					: columns[i].equals(MediaStore.MediaColumns.SIZE) ? file.length()
					: columns[i].equals(MediaStore.MediaColumns.MIME_TYPE) ? getType(uri) : null;
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(row);
		return cursor;
	}

	private synchronized File file(Uri uri) {
		try {
			int id = Integer.parseInt(uri.getLastPathSegment());
			return id >= 1 && id <= files.size() ? files.get(id - 1) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		File file = file(uri);
		return file == null ? null : URLConnection.guessContentTypeFromName(file.getName());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the media store is read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store is read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store is read only");
	}
}
