/*
 * Wraps the cache database for callers that pass the table name on each call, so one adapter
 * serves every table the helper creates. Each data method first calls renew_connexion, which opens
 * the database when it was never opened or has been closed; an explicit open is therefore
 * optional, and after close the next call reopens it. Rows are written with the same six text
 * columns built by createContentValues and are addressed by their _id key.
 */
package com.calvelio.rsslibs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class CacheDbAdapter {

	private CacheDataBaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	public static final String KEY_TITRE = "titre";
	public static final String KEY_CONTENU = "contenu";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_DATE = "date";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_ROWID = "_id";

	  public CacheDbAdapter(Context context) {
	    this.context = context;
	  }
	  
	  /**
	   * A database that was never assigned counts the same as a closed one, so either state
	   * triggers a reopen.
	   */
	  public boolean connexion_down() {
		  if ((database != null) && (database.isOpen()))
			  return false;
		  else
			  return true;
	  }
	  
	  public void renew_connexion() {
		  if (connexion_down()) {
			  Log.v("rss", "renouvellement de la connexion ...");
			  open();
		  }
	  }
	  
	  
	  public CacheDbAdapter open() throws SQLException {
	    // A fresh helper is built on every open and replaces any earlier one; getWritableDatabase
	    // may create or upgrade the file, which is why this can throw SQLException.
	    dbHelper = new CacheDataBaseHelper(context);
	    database = dbHelper.getWritableDatabase();
	    Log.v("rss", "getWritable done");
	    return this;
	  }
	  
	  
	  /**
	   * Both fields are set only by open, so this expects open or a data method to have run first.
	   */
	  public void close() {
		  Log.v("rss", "close done");
		  dbHelper.close();
		  database.close();
	  }
	  
	  public long createFeed(String table, String titre, String image, String contenu, String date, String description, String category) {
	    ContentValues initialValues = createContentValues(titre, image, contenu, date, description, category);
	    renew_connexion();
	    // SQLiteDatabase.insert returns the new _id, or -1 when the row is refused, for example
	    // because a null value meets a not null column.
	    return database.insert(table, null, initialValues);
	  }

	  public boolean updateFeed(String table, long rowId, String titre, String image, String contenu, String date, String description, String category) {
	    ContentValues updateValues = createContentValues(titre, image, contenu, date, description, category);
	    renew_connexion();
	    // rowId is a long, so concatenating it gives a plain numeric where clause such as _id=42;
	    // true means at least one row changed.
	    return database.update(table, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	  }

	  public boolean deleteFeed(String table, long rowId) {
	    renew_connexion();
	    return database.delete(table, KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	  public void  deleteFeeds(String table) {
		  renew_connexion();
		  try {
			  // The table name is pasted into the statement; an SQLiteException, such as one for a
			  // table that does not exist, is swallowed, so the call does nothing.
			  database.execSQL("DELETE FROM " + table);
		  }
		  catch (SQLiteException e) {};
	  }
	  
	  public Cursor fetchAllFeeds(String table) {
		renew_connexion();
	    // Returns every row of the table unsorted, with columns in the order _id, titre, image,
	    // contenu, date, description, category, the same order fetchFeed uses.
	    return database.query(table,  new String[] {
	    		KEY_ROWID,
	    		KEY_TITRE,
	    		KEY_IMAGE,
	    		KEY_CONTENU,
	    		KEY_DATE,
	    		KEY_DESCRIPTION,
	    		KEY_CATEGORY},
	    		null, null, null, null, null, null);
	  }

	  public Cursor fetchFeed(String table, long rowId) throws SQLException {
		renew_connexion();
		// The distinct query on _id yields at most one row, and the cursor is moved onto it; when
		// no row matches, moveToFirst fails and callers must check before reading.
		Cursor mCursor = database.query(true, table, new String[] {
				KEY_ROWID,KEY_TITRE, KEY_IMAGE, KEY_CONTENU, KEY_DATE, KEY_DESCRIPTION, KEY_CATEGORY}, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	  }

	  private ContentValues createContentValues(String titre, String image, String contenu, String date, String description, String category) {
		  ContentValues values = new ContentValues();
		  values.put(KEY_TITRE, titre);
		  values.put(KEY_IMAGE, image);
		  values.put(KEY_CONTENU, contenu);
		  values.put(KEY_DATE, date);
		  values.put(KEY_DESCRIPTION, description);
		  values.put(KEY_CATEGORY, category);
		  return values;
	  }
}
