/*
 * Lists the saved OPDS library logins from the shared database, one OpdsLoginInfo per row, through
 * a process-wide singleton.
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.Cursor;

import com.gartetor.document.OpdsLoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved OPDS library logins.
 */
public class SqliteLibraryLoginInfoDao {

	private static SqliteLibraryLoginInfoDao instance;

	private DbHelper dbHelper;

	/**
	 * This constructor is public, so a caller can make a dao separate from getInstance's, but it
	 * still uses the one shared DbHelper.
	 */
	public SqliteLibraryLoginInfoDao(Context context) {
		dbHelper = DbHelper.getInstance(context);
	}

	public synchronized static SqliteLibraryLoginInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteLibraryLoginInfoDao(context);
		}
		return instance;
	}

	public List<OpdsLoginInfo> getAll() {
		List<OpdsLoginInfo> list = new ArrayList<OpdsLoginInfo>();
		Cursor cursor = dbHelper.getReadableDatabase().query(DbHelper.TABLE_LIBRARY_LOGIN_INFO,
				null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			OpdsLoginInfo info = new OpdsLoginInfo();
			info.setMainUrl(cursor.getString(cursor.getColumnIndex("mainUrl")));
			info.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			// Only the three login columns are copied out; _id stays in the table.
			info.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * The database is shared by the app's daos and stays open; nothing to release here.
	 */
	public void close() {
	}
}
