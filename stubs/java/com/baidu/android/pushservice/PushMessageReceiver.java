/*
 * Stand-in for the Baidu Push SDK's PushMessageReceiver (the SDK is not served). There is no
 * push service behind it: it hands a delivered message, notification click or bind result
 * intent (PushConstants actions and extras) to the callbacks; only a test delivers one.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	/**
	 * This stub's onReceive never calls it; the SDK calls it when an unbind completes.
	 */
	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushConstants.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
					intent.getStringExtra(PushConstants.EXTRA_EXTRA));
		} else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
					intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT),
					intent.getStringExtra(PushConstants.EXTRA_EXTRA));
		} else if (PushConstants.ACTION_RECEIVE.equals(action)
				&& PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
			// The request id is always null here, where the SDK passes the request's id.
			onBind(context, intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0),
					intent.getStringExtra(PushConstants.EXTRA_APP_ID), intent.getStringExtra(PushConstants.EXTRA_USER_ID),
					intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID), null);
		}
	}
}
