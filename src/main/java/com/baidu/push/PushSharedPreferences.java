/*
 * Wraps the private preferences file baidu_push with typed getters that fall back to defaults:
 * true for booleans, 0 for ints and empty text for strings. Only isBound defaults to false.
 */
package com.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings and the binding (app id, channel id, user id) kept on the device.
 */
public class PushSharedPreferences {

	private static final String SP_NAME = "baidu_push";
	private static final String KEY_BOUND = "bound";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A switch that was never set counts as on.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getSp(context).getBoolean(key, true);
	}

	public static int getInt(Context context, String key) {
		return getSp(context).getInt(key, 0);
	}

	public static String getString(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	public static void saveInt(Context context, String key, int value) {
		// commit() writes the change to disk before it returns.
		getSp(context).edit().putInt(key, value).commit();
	}

	/**
	 * Keeps the binding and marks the app as bound.
	 */
	public static void saveData(Context context, String appid, String channelid, String userid) {
		// All four values go in one commit, so bound is written together with the ids.
		getSp(context).edit().putString("app_id", appid).putString("channel_id", channelid)
				.putString("user_id", userid).putBoolean(KEY_BOUND, true).commit();
	}

	public static boolean isBound(Context context) {
		return getSp(context).getBoolean(KEY_BOUND, false);
	}
}
