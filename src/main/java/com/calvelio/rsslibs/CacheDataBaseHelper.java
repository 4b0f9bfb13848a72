/*
 * Creates and versions the local SQLite cache file. Three tables with identical columns are
 * created together the first time the database is opened, and all three are dropped and rebuilt
 * whenever the stored version is older than DATABASE_VERSION. SQLiteOpenHelper decides which
 * callback runs, so raising the version number is what clears the cache.
 */
package com.calvelio.rsslibs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CacheDataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "applicationdata";
	private static final int DATABASE_VERSION = 3;
	/**
	 * Every column is not null, so SQLite rejects any insert with a null value; the jobs and
	 * transactions tables below repeat this schema under other names.
	 */
	private static final String DATABASE_CREATE = "create table feeds (_id integer primary key autoincrement, " +
			"titre text not null, " +
			"contenu text not null, " +
			"date text not null, " +
			"image text not null," +
			"description text not null," +
			"category text not null);";
	
	public static final String DATABASE_CREATE_JOBS = "create table jobs (_id integer primary key autoincrement, " +
		"titre text not null, " +
		"contenu text not null, " +
		"date text not null, " +
		"image text not null," +
		"description text not null," +
		"category text not null);";
	
	public static final String DATABASE_CREATE_TRANSACTIONS = "create table transactions (_id integer primary key autoincrement, " +
		"titre text not null, " +
		"contenu text not null, " +
		"date text not null, " +
		"image text not null," +
		"description text not null," +
		"category text not null);";

	  /**
	   * Nothing is opened here; the file is created or upgraded on the first getWritableDatabase
	   * or getReadableDatabase call.
	   */
	  public CacheDataBaseHelper(Context context) {
		  super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }
	  
	  @Override
	  public void onCreate(SQLiteDatabase database) {
		  database.execSQL(DATABASE_CREATE);
		  database.execSQL(DATABASE_CREATE_JOBS);
		  database.execSQL(DATABASE_CREATE_TRANSACTIONS);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  Log.v("rss", CacheDataBaseHelper.class.getName() + "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		  // All three tables are dropped, not only changed ones, and onCreate then rebuilds them
		  // empty; rows are not migrated, so a move from version 2 to 3 leaves the cache empty.
		  db.execSQL("DROP TABLE IF EXISTS feeds");
		  db.execSQL("DROP TABLE IF EXISTS jobs");
		  db.execSQL("DROP TABLE IF EXISTS transactions");
		  onCreate(db);
	  }
}
