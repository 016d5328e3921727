/*
 * Keeps static state for DownloadManager downloads. addDownload creates the target folder, queues
 * the request and records the bean under its download id. downloadOver later removes the bean by
 * that id.
 */
package com.android.common.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.elnoren.fanya.common.model.DownloadBean;

import java.util.HashMap;

/**
 * Queues card documents on the system DownloadManager, straight into the file they are opened
 * from, and remembers each queued download until it is over.
 */
public class DownloadUtils {
	/**
	 * The id of the download last queued, or -1 when none is pending.
	 */
	public static long lastDownloadId = -1;

	private static HashMap<Long, DownloadBean> downloads = new HashMap<Long, DownloadBean>();

	public static void addDownload(Context context, DownloadBean bean) {
		// Creates the file's folder, so the destination path exists when the download writes
		// there.
		bean.filePath.getParentFile().mkdirs();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.downloadUrl));
		request.setTitle(bean.docName);
		request.setDestinationUri(Uri.fromFile(bean.filePath));
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = manager.enqueue(request);
		// Lets downloadOver return the bean for a finished id; an id never added, or already
		// removed, gives null.
		downloads.put(id, bean);
		lastDownloadId = id;
	}

	/**
	 * Forgets a finished download and returns what it was for; ending the last download clears
	 * lastDownloadId, so a second notice of the same download finds none.
	 */
	public static DownloadBean downloadOver(long id) {
		if (id == lastDownloadId) {
			lastDownloadId = -1;
		}
		return downloads.remove(id);
	}
}
