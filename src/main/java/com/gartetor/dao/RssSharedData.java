/*
 * Stores the chosen home list style as an int in a private preferences file. commit writes
 * synchronously, so the value is on disk when saveMyStyle returns.
 */
package com.gartetor.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the home channel list.
 */
public class RssSharedData {

	private static final String SP_NAME = "rss_shared_data";
	private static final String KEY_MY_STYLE = "my_style";

	public static void saveMyStyle(Context context, int style) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putInt(KEY_MY_STYLE, style).commit();
	}
}
