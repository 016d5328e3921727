/*
 * Lazily opens a per-user SQLite file under the current user's root directory. On first creation
 * it builds the schema and seeds rows. When an existing file's stored version is below DB_VERSION,
 * it drops the tables and rebuilds them. getUserDb and close are synchronized and share the cached
 * handle, so a call after close reopens the file.
 */
package com.zenrolio.reader.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

public class UsersDbHelper {
	public static final String DB_NAME = "user_data.db";
	public static final int DB_VERSION = 1;
	/**
	 * Cached handle, null until the first getUserDb and again after close.
	 */
	private SQLiteDatabase userDb = null;
	public static final String TABLE_DB_VERSION = "db_version";
	
	public static final String TABLE_SETTINGS_CLOUD = "cloud_settings";
	public static final String TABLE_NOTE_CLOUD_LOG = "note_cloud_log";
	public static final String TABLE_BOOK_MARK_CLOUD_LOG = "book_mark_cloud_log";
	public static final String TABLE_SHARE_RECORDS = "share_records";
	public static final String TABLE_READ_SETTINGS = "read_settings";

	
	public UsersDbHelper(Context context) {

	}

	public synchronized SQLiteDatabase getUserDb() {
		if (userDb == null) {				
			String usersDir = UsersUtil.getCurUserRootDir();
			File fDb = new File(usersDir + "/" + DB_NAME);
			boolean newDb = false;
			// A freshly created file goes straight to initUserDb without a version check.
			if (!fDb.exists()) {
				try {
					fDb.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				newDb = true;
			}
			userDb = SQLiteDatabase.openOrCreateDatabase(fDb, null);
			if (newDb) {
				initUserDb();
			} else {		
				// A missing or empty db_version table reads as version 0, so with DB_VERSION 1
				// such a file is wiped and rebuilt.
				if (getDbVersion(userDb) < DB_VERSION) {
					dropTable(userDb);
					initUserDb();
				}
			}
		}
		return userDb;
	}
	/**
	 * Clearing the field lets the next getUserDb open a new handle.
	 */
	public synchronized void close(){
		if(userDb !=null){
			if(userDb.isOpen()){
				userDb.close();
			}
			userDb =null;
		}

	}
	/**
	 * read_settings is not in this list, so its table and rows survive a rebuild, since its create
	 * statement uses "if not exists".
	 */
	private void dropTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + TABLE_SETTINGS_CLOUD);
		db.execSQL("drop table if exists " + TABLE_NOTE_CLOUD_LOG);
		db.execSQL("drop table if exists " + TABLE_BOOK_MARK_CLOUD_LOG);
		db.execSQL("drop table if exists " + TABLE_SHARE_RECORDS);
		db.execSQL("drop table if exists " + TABLE_DB_VERSION);
		db.execSQL("drop table if exists bookMark");
		db.execSQL("drop table if exists bookFont");
	}

	/**
	 * Returns 0 when the query throws, for example when the table does not exist, or when it has
	 * no rows; otherwise it returns the version column of the first row.
	 */
	private int getDbVersion(SQLiteDatabase db) {
		int version = 0;
		Cursor cursor;
		try {		
			cursor = db.query(TABLE_DB_VERSION, null, null, null, null,
					null, null);
		} catch (Exception e) {
			return version;
		}
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			version = cursor.getInt(cursor.getColumnIndex("version"));
		}
		cursor.close();
		return version;
	}

	private void initUserDb() {
	
		// Relies on getUserDb having assigned userDb first; called with no open handle it does
		// nothing.
		if (userDb != null) {	
			long currentTime = System.currentTimeMillis();
		String sql;	
		sql = "create table if not exists cloud_settings(auto_cloud int,cloud_note int,cloud_bookmark int,cloud_classify int,cloud_books int)";
		userDb.execSQL(sql);
		
		sql = "create table if not exists note_cloud_log(ssid TEXT,user_name TEXT,revision int,last_update_md5 TEXT,update_time INTEGER)";
		userDb.execSQL(sql);
		
		sql = "create table if not exists book_mark_cloud_log(ssid TEXT,user_name TEXT,revision int,last_update_md5 TEXT,update_time INTEGER)";
		userDb.execSQL(sql);
		
		sql = "create table if not exists share_records(ssid TEXT,user_name TEXT,share int,data_type int,update_time INTEGER)";
		userDb.execSQL(sql);
		
		sql = "create table if not exists read_settings(font TEXT,font_name TEXT,font_path TEXT,font_default int,font_size int,line_space int,word_space int,page_left_space int,page_right_space int,page_top_space int,page_bottom_space int,foreground_color int,background_color int,background TEXT,page_turn_mode int,update_time INTEGER)";
		userDb.execSQL(sql);
		
		sql = "create table if not exists db_version(version int,remark TEXT,update_time INTEGER)";
		userDb.execSQL(sql);
				
		// Records one row with DB_VERSION and the creation time in milliseconds; getDbVersion
		// reads it back on later opens.
		final String ADD_VERSION = "INSERT INTO db_version (version, remark, update_time) VALUES ("
				+ DB_VERSION + ", '', " + currentTime + ");";
		userDb.execSQL(ADD_VERSION);
		// Bookmarks keyed by ssid, with page type defaulting to 0 and page number to 1.
		String createBookMhkctr="CREATE TABLE if not exists bookMark ("
				+ "ssid INTEGER NOT NULL,"
				+ "title TEXT, "
				+ "pageType INTEGER NOT NULL DEFAULT 0,"
				+ "pageNo INTEGER NOT NULL DEFAULT 1, "
				+ "remark TEXT,"
				+ "bmType INTEGER NOT NULL DEFAULT 0,"
				+ "insertTime LONG, "
				+ "updateTime LONG,"
				+ "fontType TEXT, "
				+ "fontNo INTEGER NOT NULL DEFAULT 0"
				+");";
		userDb.execSQL(createBookMhkctr);	
		String createFontSql="CREATE TABLE if not exists bookFont("
				+ "fontTitle TEXT, "
				+ "fontName TEXT, "
				+ "fontDefault INTEGER NOT NULL DEFAULT 0,"
				+ "insertTime LONG, "
				+ "updateTime LONG"
				+");";
		userDb.execSQL(createFontSql);
				
		// Seeds one font row marked as default (fontDefault 1) with both timestamps set to the
		// creation time.
		final String addDefaultTtf = "INSERT INTO bookFont (fontTitle, fontName, fontDefault, insertTime, updateTime) VALUES "
				+ "('黑体', 'simhei.ttf', 1, "+currentTime+", "+currentTime+");";
		userDb.execSQL(addDefaultTtf);
			
		}	
	}

	


}
