/*
 * Keeps saved login-and-server links and a separate list of login names in a local SQLite database
 * managed by SQLiteOpenHelper. SetLoginLink and SetLogin act as upserts: they look up a row by
 * login, then either update it by id or insert a new one. A version change drops and recreates
 * both tables, so stored rows do not survive an upgrade. AddLoginLink, DeleteLoginLink and
 * AddLogin close the helper's database handle after writing, while the other methods leave it
 * open.
 */
package com.lanrotor.anywhere.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrotor.anywhere.model.ANWLoginLink;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

  // All Static variables

  // Database Version
  private static final int DATABASE_VERSION = 2;
  // Database Name
  private static final String DATABASE_NAME = "DBName";

  // Table LoginLink
  private static final String TABLE_LOGINLINK_NAME = "LoginLink";
  // LoginLink Table Columns names
  private static final String KEY_ID            = "id";
  private static final String KEY_LOGIN         = "login";
  private static final String KEY_SERVER        = "server";

  // Table Login
  private static final String TABLE_LOGIN_NAME = "LoginCache";
  
  /**
   * An INTEGER PRIMARY KEY column takes SQLite's row id, so rows inserted without an id get one
   * assigned.
   */
  private static final String TABLE_CREATE_LOGINLINK =
    "CREATE TABLE " + TABLE_LOGINLINK_NAME + " (" +
    KEY_ID + " INTEGER PRIMARY KEY, " + KEY_LOGIN + " TEXT, " + KEY_SERVER + " TEXT" +
    ");";

  /**
   * Reuses the id and login column names of the link table.
   */
  private static final String TABLE_CREATE_LOGIN =
      "CREATE TABLE " + TABLE_LOGIN_NAME + " (" +
      KEY_ID + " INTEGER PRIMARY KEY, " + KEY_LOGIN + " TEXT" +
      ");";
  
  public DatabaseHelper(Context context) {
    // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade, which erases all stored
    // rows.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

        // Runs when the database is first created, and again from onUpgrade after both tables are
        // dropped.
        db.execSQL(TABLE_CREATE_LOGINLINK);
        db.execSQL(TABLE_CREATE_LOGIN);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGINLINK_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN_NAME);

    // Create tables again
    onCreate(db);
  }

  /**
   * All CRUD(Create, Read, Update, Delete) Operations
   */

  // Adding new login link
  public void AddLoginLink(ANWLoginLink link) {
    // The link's id is not written; SQLite assigns a new one, and this method closes the handle
    // afterwards.
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(KEY_LOGIN, link.get_login());
    values.put(KEY_SERVER, link.get_server());

   // Inserting Row
    db.insert(TABLE_LOGINLINK_NAME, null, values);
    db.close(); // Closing database connection
  }

  public void SetLoginLink(ANWLoginLink link) {
		    
	// The login acts as the lookup key: a stored row with the same login is updated in place,
	// otherwise a new row is added.
	ANWLoginLink linkInDb = GetLoginLinkByLogin(link.get_login());
		    
    if (linkInDb == null) {
       AddLoginLink(link);
    } else {
        // Copying the stored id is what makes UpdateLoginLink target the existing row rather than
        // match nothing.
        link.set_id(linkInDb.get_id());
        UpdateLoginLink(link);
    }
  }

  // Getting single login link, or null when none matches
  public ANWLoginLink GetLoginLinkById(int id) {
    SQLiteDatabase db = this.getReadableDatabase();

    Cursor cursor = db.query(TABLE_LOGINLINK_NAME, new String[] { KEY_ID,
        KEY_LOGIN, KEY_SERVER }, KEY_ID + "=?",
        new String[] { String.valueOf(id) }, null, null, null, null);
    if (cursor != null)
        cursor.moveToFirst();

    ANWLoginLink contact = null;
    try {
      // An id with no row leaves the count at zero, so null is returned; the id column is read as
      // text and parsed.
      if (cursor.getCount() > 0)
        contact = new ANWLoginLink(Integer.parseInt(cursor.getString(0)),
            cursor.getString(1), cursor.getString(2));
    } finally {
      cursor.close();
    }
    // return contact
    return contact;
  }

  // Getting single login link, or null when none matches
  public ANWLoginLink GetLoginLinkByLogin(String login) {
      ANWLoginLink link = null;

    // With no match, moveToFirst fails and getString throws; the finally closes the cursor, and
    // the empty catch turns this, or any other error, into a null result.
    try {
            SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor cursor = db.query(TABLE_LOGINLINK_NAME, new String[] { KEY_ID,
            KEY_LOGIN, KEY_SERVER }, KEY_LOGIN + "=?",
            new String[] { login }, null, null, null, null);
        if (cursor != null) {
          try {
            cursor.moveToFirst();
        
                ANWLoginLink contact = new ANWLoginLink(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2));
            
                link = contact;
          } finally {
            cursor.close();
          }
        }
    } catch (Exception e1) {        
    }

    return link;
  }

  // Getting All login link
  public List<ANWLoginLink> getAllLoginLink() {
    List<ANWLoginLink> contactList = new ArrayList<ANWLoginLink>();
    // Select All Query
    String selectQuery = "SELECT  * FROM " + TABLE_LOGINLINK_NAME;

    // SELECT * returns columns in creation order, so positions 0, 1 and 2 are id, login and
    // server.
    SQLiteDatabase db = this.getWritableDatabase();
    
    Cursor cursor = db.rawQuery(selectQuery, null);

    // looping through all rows and adding to list
    if (cursor.moveToFirst()) {
        // An empty table fails moveToFirst, skips this loop and yields an empty list.
        do {
            ANWLoginLink contact = new ANWLoginLink();
            contact.set_id(Integer.parseInt(cursor.getString(0)));
            contact.set_login(cursor.getString(1));
            contact.set_server(cursor.getString(2));
            
            // Adding contact to list
            contactList.add(contact);
        } while (cursor.moveToNext());
    }

    cursor.close();
    // return contact list
    return contactList;
  }

  // Updating single login link
  public int UpdateLoginLink(ANWLoginLink link) {
    SQLiteDatabase db = this.getWritableDatabase();

    // Returns the number of rows changed, which is 0 when no row has the link's id.
    ContentValues values = new ContentValues();
    values.put(KEY_LOGIN, link.get_login());
    values.put(KEY_SERVER, link.get_server());

    // updating row
    return db.update(TABLE_LOGINLINK_NAME, values, KEY_ID + " = ?",
        new String[] { String.valueOf(link.get_id())});
  }

  // Deleting single login link
  public void DeleteLoginLink(ANWLoginLink link) {
    SQLiteDatabase db = this.getWritableDatabase();
    // Only the id is used to find the row; login and server are ignored.
    db.delete(TABLE_LOGINLINK_NAME, KEY_ID + " = ?",
        new String[] { String.valueOf(link.get_id()) });
    db.close();
  }

  /**
   * All CRUD(Create, Read, Update, Delete) Operations LOGIN
   */

	public void SetLogin(String login) {

		// GetLogin returns -1 when the login is absent, which chooses an insert over an update.
		int id = this.GetLogin(login);

		if (id == -1)
			AddLogin(login);
		else
			UpdateLogin(id, login);
	}

  public void AddLogin(String login) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(KEY_LOGIN, login);

   // Inserting Row
   db.insert(TABLE_LOGIN_NAME, null, values);
     db.close(); // Closing database connection
  }

  /**
   * Returns the number of rows changed; when called from SetLogin, the id came from a lookup by
   * the same login, so the same value is rewritten.
   */
  public int UpdateLogin(int id, String login) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(KEY_LOGIN, login);

    // updating row
    return db.update(TABLE_LOGIN_NAME, values, KEY_ID + " = ?", new String[] { String.valueOf(id)});
  }

  // Getting the id of one login, or -1 when none matches
  public int GetLogin(String login) {
    int id = -1;
    
    // Follows the same pattern as GetLoginLinkByLogin: a missing login or any error leaves -1.
    try {
      SQLiteDatabase db = this.getReadableDatabase();
        
      Cursor cursor = db.query(TABLE_LOGIN_NAME, new String[] { KEY_ID,
        KEY_LOGIN }, KEY_LOGIN + "=?",  new String[] { login }, null, null, null, null);
      if (cursor != null) {
        try {
          cursor.moveToFirst();
        
          id = Integer.parseInt(cursor.getString(0));
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
    }

      return id;
  }

    // Getting all logins
    public List<String> GetLoginList() {
        List<String> loginList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_LOGIN_NAME;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column 1 is login; the id in column 0 is skipped.
                loginList.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return loginList;
    }
}
