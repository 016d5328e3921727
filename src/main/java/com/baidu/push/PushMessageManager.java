/*
 * Keeps one process-wide instance, created lazily under a lock. It holds the listener that the
 * receiver reads, and starts the push service with the manifest's api_key.
 */
package com.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/**
 * Binds the app to the Baidu push service with the API key of the manifest's meta-data
 * "api_key", and passes the bind result on to the PushActionListener.
 */
public class PushMessageManager {

	private static PushMessageManager instance;

	private PushActionListener pushActionListener;

	private PushMessageManager() {
	}

	public synchronized static PushMessageManager getIntstance() {
		if (instance == null) {
			instance = new PushMessageManager();
		}
		return instance;
	}

	public void setPushActionListener(PushActionListener pushActionListener) {
		this.pushActionListener = pushActionListener;
	}

	public PushActionListener getPushActionListener() {
		return pushActionListener;
	}

	public void bind(Context context) {
		String apiKey = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// A missing meta-data block or key leaves apiKey null, and startWork is still
				// called with it.
				apiKey = ai.metaData.getString("api_key");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Passes the application context, so the push service holds no reference to an activity.
		PushManager.startWork(context.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, apiKey);
	}
}
