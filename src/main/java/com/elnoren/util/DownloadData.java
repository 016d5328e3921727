/*
 * Extends the inherited downloader with a blocking fetch that writes the response body to a file
 * through the inherited save.
 */
package com.elnoren.util;

import android.util.Log;

import com.elnoren.core.HttpAsyncClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.InputStream;

/**
 * Small downloads of the reader (a book's catalogue, its InfoRule.dat): the reader's own, plus a
 * download that waits for the file.
 */
public class DownloadData extends com.zenrolio.reader.util.DownloadData {
	private static final String TAG = "DownloadData";

	/**
	 * Saves url to file through the HTTP service on the calling thread (not the UI thread); the
	 * file is written only when the server answers 200.
	 */
	public void downloadSync(HttpAsyncClient client, String url, File file) {
		try {
			// get() blocks until the request finishes, so this must not run on the UI thread; any
			// failure, including one in save, is only logged.
			HttpResponse response = client.execute(new HttpGet(url)).get();
			if (response.getStatusLine().getStatusCode() != 200)
				return;
			InputStream in = response.getEntity().getContent();
			try {
				save(in, file);
			} finally {
				// The stream is closed even when save throws.
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Can't download " + url, e);
		}
	}
}
