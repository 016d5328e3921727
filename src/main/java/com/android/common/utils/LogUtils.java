/*
 * Writes debug and error lines under the tag common; String.valueOf turns a null message into the
 * text null instead of failing.
 */
package com.android.common.utils;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class LogUtils {
	private static final String TAG = "common";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
