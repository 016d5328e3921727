/*
 * Stand-in for the Baidu Push SDK's PushManager (the SDK is not served). There is no push
 * service: starting work binds nothing (a bind result arrives only when a test delivers one),
 * and the notification builder and activity hooks are only logged.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d(TAG, "startWork: no push service in this build");
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		Log.d(TAG, "setNotificationBuilder " + id);
	}

	public static void activityStarted(Activity activity) {
		Log.d(TAG, "activityStarted " + activity.getClass().getName());
	}

	public static void activityStoped(Activity activity) {
		Log.d(TAG, "activityStoped " + activity.getClass().getName());
	}
}
