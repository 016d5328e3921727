/*
 * Creates and opens the app's single SQLite database and builds its five tables the first time it
 * is opened. Every dao in this package gets the same helper through getInstance, so they all share
 * one database connection. The daos use the package-visible table constants in their queries. The
 * column names in onCreate must match the exact strings those daos put in ContentValues and
 * selections.
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: OPDS logins, download assist records, scanned books, home list
 * entries and the action history.
 */
class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "gartetor.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade instead of onCreate for a database
	 * already on the device.
	 */
	private static final int DB_VERSION = 1;

	static final String TABLE_LIBRARY_LOGIN_INFO = "library_login_info";
	static final String TABLE_BOOK_DOWNLOAD_ASSIST = "book_download_assist";
	static final String TABLE_SCANNED_RECORDS = "scanned_records";
	static final String TABLE_COLLECTIONS = "collections";
	static final String TABLE_RSS_ACTION_HISTORY = "rss_action_history";

	private static DbHelper instance;

	private DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	synchronized static DbHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, because the helper lives
			// for the whole process and must not hold on to an Activity.
			instance = new DbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LIBRARY_LOGIN_INFO
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mainUrl TEXT, username TEXT, password TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_BOOK_DOWNLOAD_ASSIST
				+ " (ssid TEXT PRIMARY KEY, pathRequestUrl TEXT)");
		// The composite key (isbn, owner) allows one row per book per user, and
		// SqliteScannedRecordsDao's replace-on-conflict insert depends on it.
		db.execSQL("CREATE TABLE " + TABLE_SCANNED_RECORDS
				+ " (isbn TEXT, owner TEXT, title TEXT, author TEXT, coverUrl TEXT, ssnum TEXT,"
				+ " dxid TEXT, pdfUrl TEXT, detailUrl TEXT, time INTEGER, PRIMARY KEY (isbn, owner))");
		// No key is declared here; the collections dao finds a row by siteId, schoolId and owner
		// together.
		db.execSQL("CREATE TABLE " + TABLE_COLLECTIONS
				+ " (siteId TEXT, name TEXT, url TEXT, logo TEXT, type INTEGER, focus INTEGER,"
				+ " orderNum INTEGER, schoolId INTEGER, owner TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_RSS_ACTION_HISTORY
				+ " (uuid TEXT, dxid TEXT, owner TEXT, action INTEGER, actionType INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
