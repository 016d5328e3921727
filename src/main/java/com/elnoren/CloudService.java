/*
 * Handles request intents one at a time on the IntentService worker thread. Only operation 5 does
 * anything: it updates or inserts the share flag for the ssid and user name in share_records, then
 * broadcasts the new status.
 */
package com.elnoren;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.util.UsersDbHelper;

/**
 * Keeps a book's notes, bookmarks and sharing in step with the user's cloud (extras: ssid,
 * book_type, operation, user_name, ...) and tells the reader through the broadcast
 * android.intent.action.CLOUD_NOTIFY (cloud_notify_type 5: share_status).
 * <p>
 * Operation 5 records whether the user shares the book's notes (share 1 or 0) in the user's
 * share_records and answers with that status. The exchanges with the cloud server (2, 3 upload, 4
 * the sharing users, 6 download shared notes, 7) have no server in this app and are not made.
 */
public class CloudService extends IntentService {
	public static final String ACTION_CLOUD_NOTIFY = "android.intent.action.CLOUD_NOTIFY";

	public CloudService() {
		super("CloudService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing operation extra reads as 0, which matches no case and is ignored.
		int op = intent.getIntExtra("operation", 0);
		if (op == 5) {
			String ssid = intent.getStringExtra("ssid");
			String userName = intent.getStringExtra("user_name");
			int share = intent.getIntExtra("share", 0);
			SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
			ContentValues values = new ContentValues();
			values.put("share", share);
			values.put("update_time", System.currentTimeMillis());
			// Updates first and inserts only when no row matched, so the book and user get one
			// row. The insert adds the key columns and data_type to share and update_time.
			int n = db.update("share_records", values, "ssid = ? and user_name = ?", new String[] {
					ssid, userName });
			if (n == 0) {
				values.put("ssid", ssid);
				values.put("user_name", userName);
				values.put("data_type", intent.getIntExtra("book_type", 0));
				db.insert("share_records", null, values);
			}
			Intent notify = new Intent(ACTION_CLOUD_NOTIFY);
			notify.putExtra("cloud_notify_type", 5);
			// Listeners receive the share value as it was sent, for example 1 after sharing is
			// turned on.
			notify.putExtra("share_status", share);
			sendBroadcast(notify);
		}
	}
}
