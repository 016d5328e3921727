/*
 * Reports named usage events to StatService, counting each call once. The fixed events carry a
 * constant Chinese label. Device info and downloaded-book events pass the caller's text as the
 * label. Events not defined here come from the superclass.
 */
package com.gartetor.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * The events of this app over the statistics service; the older events are inherited.
 */
public class StatWrapper extends com.zenrolio.util.StatWrapper {

	public static void onStartApplication(Context context) {
		StatService.onEvent(context, "startapplication", "启动应用", 1);
	}

	public static void onExitApplication(Context context) {
		StatService.onEvent(context, "exitapplication", "退出应用", 1);
	}

	public static void onGetDeviceInfo(Context context, String deviceInfo) {
		StatService.onEvent(context, "deviceinfo", deviceInfo, 1);
	}

	public static void onOpenBookShelf(Context context) {
		StatService.onEvent(context, "openbookshelf", "打开书架", 1);
	}

	public static void onUserLogin(Context context) {
		StatService.onEvent(context, "userlogin", "用户登录", 1);
	}

	public static void onDownloadBook(Context context, String book) {
		StatService.onEvent(context, "downloadbook", book, 1);
	}
}
