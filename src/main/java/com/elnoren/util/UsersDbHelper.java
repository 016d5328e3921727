/*
 * A static facade over one reader UsersDbHelper, built with a null argument when the class loads.
 * All callers share that helper, so close affects every one of them.
 */
package com.elnoren.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * The current user's database (user_data.db in the user's root folder), opened once for the
 * reader modules: the reader's own helper does the work.
 */
public class UsersDbHelper {
	private static final com.zenrolio.reader.util.UsersDbHelper helper =
			new com.zenrolio.reader.util.UsersDbHelper(null);

	public static SQLiteDatabase getUserDBInstance() {
		return helper.getUserDb();
	}

	public static void close() {
		helper.close();
	}
}
