/*
 * Stand-in for the Baidu Mobile Stat SDK's StatService (the SDK is not served): it reports
 * nothing and only logs the events the app sends.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.d(TAG, eventId + " " + label + " " + count);
	}
}
