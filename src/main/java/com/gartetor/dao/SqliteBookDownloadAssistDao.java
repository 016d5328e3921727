/*
 * Looks up, by book ssid, the stored address from which a new download path can be requested,
 * through one process-wide dao over the shared DbHelper.
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.Cursor;

/**
 * For each downloaded book (ssid), the address that gives its download path again once the old
 * path has expired.
 */
public class SqliteBookDownloadAssistDao {

	private static SqliteBookDownloadAssistDao instance;

	private DbHelper dbHelper;

	private SqliteBookDownloadAssistDao(Context context) {
		dbHelper = DbHelper.getInstance(context);
	}

	public synchronized static SqliteBookDownloadAssistDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteBookDownloadAssistDao(context);
		}
		return instance;
	}

	/**
	 * @return the path request address of the book, or null when none is stored
	 */
	public String getPathRequestUrl(String ssid) {
		String url = null;
		Cursor cursor = dbHelper.getReadableDatabase().query(DbHelper.TABLE_BOOK_DOWNLOAD_ASSIST,
				new String[] { "pathRequestUrl" }, "ssid = ?", new String[] { ssid }, null, null, null);
		// ssid is the table's primary key, so the first row is the only possible match.
		if (cursor.moveToFirst()) {
			url = cursor.getString(0);
		}
		// The cursor is closed before returning, so the shared database keeps no open result set
		// after the lookup.
		cursor.close();
		return url;
	}
}
