/*
 * Wraps findViewById in generic casts; the cast is unchecked, so a wrong type fails with
 * ClassCastException where the caller assigns it.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.view.View;

/**
 * View lookups typed to what the caller assigns them to.
 */
public class Util {

	@SuppressWarnings("unchecked")
	public static <T extends View> T v(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T v(View parent, int id) {
		return (T) parent.findViewById(id);
	}
}
