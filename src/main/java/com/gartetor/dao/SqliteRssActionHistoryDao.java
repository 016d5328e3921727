/*
 * Answers whether a given user action on a home list entry is recorded in the action history
 * table. It matches on uuid, owner, action code and action type, and on dxid only when one is
 * given.
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user has done with the home list entries (action 1: removed, 2: added), so that a
 * sync with the server does not undo it.
 */
public class SqliteRssActionHistoryDao {

	private static SqliteRssActionHistoryDao instance;

	private DbHelper dbHelper;

	private SqliteRssActionHistoryDao(Context context) {
		dbHelper = DbHelper.getInstance(context);
	}

	public synchronized static SqliteRssActionHistoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteRssActionHistoryDao(context);
		}
		return instance;
	}

	/**
	 * @param dxid null matches any
	 */
	public boolean exist(String uuid, String dxid, String owner, int action, int actionType) {
		String selection = "uuid = ? AND owner = ? AND action = ? AND actionType = ?";
		List<String> args = new ArrayList<String>();
		args.add(uuid);
		args.add(owner);
		args.add(String.valueOf(action));
		args.add(String.valueOf(actionType));
		// Leaving out the dxid clause widens the match: exist(u, null, o, 1, t) is true for any
		// removal of u by o, whatever its dxid.
		if (dxid != null) {
			selection += " AND dxid = ?";
			args.add(dxid);
		}
		Cursor cursor = dbHelper.getReadableDatabase().query(DbHelper.TABLE_RSS_ACTION_HISTORY,
				new String[] { "uuid" }, selection, args.toArray(new String[args.size()]), null, null,
				null);
		// Only the row count matters, which is why the query fetches just one column.
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}
}
