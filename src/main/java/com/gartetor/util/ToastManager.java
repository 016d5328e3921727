/*
 * Reuses one static Toast built on the application context, so no activity is kept alive. Later
 * calls change its text and show it again rather than queuing new toasts.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

import com.superlib.R;

/**
 * Shows one toast at a time: a new message replaces the one on screen.
 */
public class ToastManager {
	private static Toast toast;

	public static void showTextToast(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public static void showTextToast(Context context, int resId) {
		showTextToast(context, context.getString(resId));
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, R.string.no_network);
	}
}
