/*
 * Saves ISBN scan results per user into the scanned records table, stamping each row with the time
 * it was stored.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.SearchResultInfo;

/**
 * The books a user has found by scanning an ISBN, newest scan last.
 */
public class SqliteScannedRecordsDao {

	private static SqliteScannedRecordsDao instance;

	private DbHelper dbHelper;
	/**
	 * Shared by every caller of the singleton: inserts are stored under whichever owner was passed
	 * most recently to getInstance.
	 */
	private String owner;

	private SqliteScannedRecordsDao(Context context) {
		dbHelper = DbHelper.getInstance(context);
	}

	/**
	 * @param owner the user the records belong to
	 */
	public synchronized static SqliteScannedRecordsDao getInstance(Context context, String owner) {
		if (instance == null) {
			instance = new SqliteScannedRecordsDao(context);
		}
		// The owner is replaced even when the instance already exists, so getInstance must be
		// called with the right owner before each insert.
		instance.owner = owner;
		return instance;
	}

	/**
	 * Stores the book, replacing an earlier scan of the same ISBN by the same owner.
	 */
	public synchronized void insertOrUpdate(SearchResultInfo info) {
		ContentValues values = new ContentValues();
		values.put("isbn", info.getIsbn());
		values.put("owner", owner);
		values.put("title", info.getTitle());
		values.put("author", info.getAuthor());
		values.put("coverUrl", info.getCoverUrl());
		values.put("ssnum", info.getSsnum());
		values.put("dxid", info.getDxid());
		values.put("pdfUrl", info.getPdfUrl());
		values.put("detailUrl", info.getDetailUrl());
		// The time is in milliseconds since the epoch, and a rescan stamps a new time, so the book
		// counts as the newest scan again.
		values.put("time", System.currentTimeMillis());
		// CONFLICT_REPLACE deletes the existing row with the same (isbn, owner) key and then
		// inserts this one.
		dbHelper.getWritableDatabase().insertWithOnConflict(DbHelper.TABLE_SCANNED_RECORDS, null,
				values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
