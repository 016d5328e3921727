/*
 * Keeps the login and the school-list version in one private SharedPreferences file, login_info.
 * Each method opens the file by name and reads or writes only its own keys, with defaults standing
 * in for keys never written.
 */
package com.zenrolio.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login of the tab UI (user name, password, school) and the version of the school list
 * last downloaded.
 */
public class SaveLoginInfo {
	private static final String FILENAME = "login_info";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String SCHOOLID = "schoolid";
	private static final String VERSION = "version";

	public static void saveUserInfo(Context con, String username, String password, int schoolId) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// All three values go into one edit and are committed together, so a saved login is never
		// half written; commit writes synchronously on the calling thread.
		sp.edit().putString(USERNAME, username).putString(PASSWORD, password)
				.putInt(SCHOOLID, schoolId).commit();
	}

	/** "" when nobody has logged in. */
	public static String getUsername(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getString(USERNAME, "");
	}

	/** "" when no password is saved (never logged in, or logged out). */
	public static String getPassword(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getString(PASSWORD, "");
	}

	/** -1 when no school is saved. */
	public static int getSchoolId(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// -1 comes back only when the key is missing, so any saved id, including 0, is returned as
		// it was stored.
		return sp.getInt(SCHOOLID, -1);
	}

	/** Forgets the password, so the next start does not log in by itself. */
	public static void removePassword(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// Only the password key goes, so getUsername and getSchoolId still return the last values
		// afterwards.
		sp.edit().remove(PASSWORD).commit();
	}

	/** "" before the school list was first downloaded. */
	public static String getVersionCode(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// The version is kept exactly as the given string, with no parsing.
		return sp.getString(VERSION, "");
	}

	public static void saveVersionCode(Context con, String version) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// The version has its own key, so saving it never touches the login values and
		// removePassword never touches it.
		sp.edit().putString(VERSION, version).commit();
	}
}
