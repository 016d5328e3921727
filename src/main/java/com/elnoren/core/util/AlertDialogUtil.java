/*
 * Builds dialogs with AlertDialog.Builder and shows them at once. The calls return before the user
 * answers, so a result arrives only through ConfirmListener.
 */
package com.elnoren.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Short message and confirmation dialogs.
 */
public class AlertDialogUtil {

	/**
	 * Called only for the OK button; Cancel just closes the dialog with no call.
	 */
	public interface ConfirmListener {
		/** The user confirmed. */
		void onPositive(DialogInterface dialog);
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void alert(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Asks the question of that string id; listener hears a yes. */
	public static void confirm(Context context, int messageId, final ConfirmListener listener) {
		// The context must be able to show a window, such as an Activity, since show() runs here.
		new AlertDialog.Builder(context).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositive(dialog);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
