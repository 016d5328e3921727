/*
 * Thin wrappers around android.util.Log. The e overloads use the fixed tag "video", while i takes
 * the caller's tag.
 */
package com.elnoren.video.util;

import android.util.Log;

/**
 * Log helpers of the video module, under one tag.
 */
public class L {
	private static final String TAG = "video";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String format, Object... args) {
		// The format follows String.format rules, so a bad pattern throws IllegalFormatException.
		Log.e(TAG, String.format(format, args));
	}
}
