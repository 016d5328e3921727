/*
 * Stand-in for the app's wrapper over the WeChat SDK (the SDK is not served and WeChat is not
 * installed here): a share is only logged and reported as not sent.
 */
package com.gartetor.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class WxClientApi {
	private static WxClientApi instance;

	private WxClientApi(Context context) {
	}

	public static synchronized WxClientApi getInstance(Context context) {
		if (instance == null)
			instance = new WxClientApi(context);
		return instance;
	}

	/**
	 * Would share a web page with friends or, when timeline is true, on the timeline.
	 */
	public boolean sendWebPage(String url, String title, Bitmap thumb, String description, boolean timeline) {
		Log.i("WxClientApi", "WeChat is not available; not shared: " + title + " " + url);
		return false;
	}
}
