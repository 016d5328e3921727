/*
 * Runs the download on a new thread, then posts the result to a Handler made with the service on
 * its main thread. There, a positive size opens the package installer, and anything else deletes
 * the file and shows a failure toast. Each start request stops the service with its own start id.
 */
package com.zenrolio.logic;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.zenrolio.R;
import com.zenrolio.util.NetUtil;

import java.io.File;

/**
 * Downloads the new version the update prompt announced (R.string.update_apk under
 * R.string.update_url) and hands it to the package installer. The extra "titleId" names the
 * application in the messages.
 */
public class UpdateService extends Service {
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Falls back to the application name when the intent carries no "titleId".
		final String title = getString(intent.getIntExtra("titleId", R.string.app_name));
		Toast.makeText(this, getString(R.string.update_downloading, title), Toast.LENGTH_SHORT)
				.show();
		new Thread() {
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory(), "iLibrary");
				dir.mkdirs();
				final File apk = new File(dir, getString(R.string.update_apk));
				final long size = NetUtil.downloadFile(
						getString(R.string.update_url) + getString(R.string.update_apk), apk);
				handler.post(new Runnable() {
					public void run() {
						// A size of 0 or below counts as failure, so an empty file is never
						// offered to the installer.
						if (size > 0) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk),
									"application/vnd.android.package-archive");
							// NEW_TASK is needed to start an activity from a service context.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							apk.delete();
							Toast.makeText(UpdateService.this,
									getString(R.string.update_failed, title),
									Toast.LENGTH_SHORT).show();
						}
						// stopSelf(startId) stops the service only if no later start request has
						// arrived.
						stopSelf(startId);
					}
				});
			}
		}.start();
		// A killed service is not restarted to repeat the download.
		return START_NOT_STICKY;
	}
}
