/*
 * Handles push notification callbacks and brings the app forward when a notification is tapped.
 * onMessage only passes through to the base receiver. onNotificationClicked asks Utils for a
 * component in ConstantModule.packageName. If none comes back, it cold-starts the configured main
 * activity with the notification text as extras. Otherwise it reorders that component to the front
 * and opens PushNotificationActivity above it.
 */
package com.gartetor.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.push.BaiduPushMessageReceiver;
import com.baidu.push.PushConfig;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.util.Utils;

public class PushMessageReceiver extends BaiduPushMessageReceiver {

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		super.onMessage(context, message, customContentString);
	}

	@Override
	public void onNotificationClicked(Context context, final String title,
			String description, String customContentString) {
		super.onNotificationClicked(context, title, description,
				customContentString);

		// A null result selects the cold-start branch below; any non-null component is reused as
		// the launch target.
		ComponentName topActivity = Utils.getAppTopActivity(context,
				ConstantModule.packageName);

		Intent intentApp = new Intent();
		if (topActivity == null) {
			// NEW_TASK is required because a receiver's Context is not an Activity, so
			// startActivity would otherwise fail.
			intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentApp.setAction(Intent.ACTION_MAIN);
			intentApp.addCategory(Intent.CATEGORY_LAUNCHER);

			intentApp.setClassName(context, PushConfig.APP_MAIN_ACTIVITY);
			// The isFromPush flag, plus title and message, tell the main activity it was opened
			// from a notification.
			intentApp.putExtra("isFromPush", true);
			intentApp.putExtra("title", title);
			intentApp.putExtra("message", description);
			context.startActivity(intentApp);
		} else {
			intentApp.setAction(Intent.ACTION_MAIN);
			intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
			intentApp.setComponent(topActivity);
			// REORDER_TO_FRONT brings an existing instance forward instead of creating a second
			// one on the back stack.
			intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			// The notification text goes to a separate dialog activity here, not to the resumed
			// app screen.
			Intent intentDlg = new Intent(context,
					PushNotificationActivity.class);
			intentDlg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentDlg.putExtra("title", title);
			intentDlg.putExtra("message", description);

			// The app intent is listed first so that the dialog activity, started second, ends up
			// on top of it.
			startActivities(context, new Intent[] { intentApp, intentDlg });
		}
	}

	/**
	 * 启动多个activity
	 */
	public void startActivities(Context context, Intent[] intents) {
		// Starts each intent in array order; a null array starts nothing.
		if (intents != null) {
			for (Intent intent : intents) {
				context.startActivity(intent);
			}
		}
	}

}
