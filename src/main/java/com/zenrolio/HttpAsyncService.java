/*
 * Android service that adds verbose log lines for creation, binding and destruction, and otherwise
 * leaves each of these lifecycle steps to the inherited HTTP async service.
 */
package com.zenrolio;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.http.module.AbstractHttpAsyncService;

public class HttpAsyncService extends AbstractHttpAsyncService {
	public static final String TAG = "HttpAsyncService";
	private String ACTION1 = HttpAsyncService.class.getName();
	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate "+ACTION1);
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind");
		return super.onBind(intent);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}
}
