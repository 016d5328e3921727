/*
 * Handles the push library's callbacks. onBind sends the outcome to the listener held by the
 * PushMessageManager singleton; the other callbacks only write an info log line.
 */
package com.baidu.push;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Receives what the Baidu push service sends: the bind result goes to the PushMessageManager's
 * listener; messages and notification clicks are handled by subclasses.
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver {

	private static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		PushActionListener listener = PushMessageManager.getIntstance().getPushActionListener();
		// With no listener set, the bind result is dropped.
		if (listener == null) {
			return;
		}
		// An error code of 0 counts as a successful bind; any other code goes to onBindFaild
		// unchanged.
		if (errorCode == 0) {
			listener.onBindSuccess(context, appid, channelId, userId);
		} else {
			listener.onBindFaild(context, errorCode);
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		Log.i(TAG, "onUnbind " + errorCode);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Log.i(TAG, "onMessage " + message);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		Log.i(TAG, "onNotificationClicked " + title);
	}
}
