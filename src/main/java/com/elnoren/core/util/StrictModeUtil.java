/*
 * Sets up StrictMode in debug builds only, logging violations instead of crashing.
 */
package com.elnoren.core.util;

import android.os.StrictMode;

import com.zenrolio.BuildConfig;

public class StrictModeUtil {

	/**
	 * Logs disk and network access on the main thread and leaked objects, in debug builds only.
	 */
	public static void enableStrictMode() {
		if (!BuildConfig.DEBUG)
			return;
		// The thread policy covers only the calling thread, so call this on the main thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
	}
}
