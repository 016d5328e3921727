/*
 * Passes messages to android.util.Log at info or error level; the two-argument forms hand the
 * caller's tag through unchanged.
 */
package com.gartetor.util;

import android.util.Log;

/**
 * Log shortcuts of the app; the one-argument forms log under the tag "gartetor".
 */
public class L {
	private static final String TAG = "gartetor";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
