/*
 * Fetches small files over HTTP in two ways. download(url) blocks the calling thread and returns
 * the open body stream, which the caller must read and close. download(client, url, file) queues a
 * GET on the HttpAsyncClient, and its callback streams a 200 response through save into the tag,
 * cast to File. getCatUrl only builds the catalogue address for a book's ssid.
 */
package com.zenrolio.reader.util;

import android.util.Log;

import com.elnoren.core.HttpAsyncClient;
import com.gartetor.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Small downloads: the update file, a book's catalogue and its InfoRule.dat.
 */
public class DownloadData {
	private static final String TAG = "DownloadData";
	/** Where the catalogue (&lt;ssid&gt;_cat.xml) of a book is served. */
	private static final String CAT_URL = "http://readsvr.reader.example/cat/%s_cat.xml";

	public static String getCatUrl(String ssid) {
		return String.format(CAT_URL, ssid);
	}

	/**
	 * Opens url on the calling thread.
	 * 
	 * @return the body, or null when the server cannot be reached or does not answer 200
	 */
	public InputStream download(String url) {
		try {
			// The URL is encoded before it is opened, so callers may pass unescaped paths.
			HttpURLConnection conn = (HttpURLConnection) new URL(NetUtil.encodeUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// getResponseCode sends the request, so an unreachable server fails here with an
			// IOException.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return null;
			}
			// The connection is left open on success; closing the returned stream is the caller's
			// job.
			return conn.getInputStream();
		} catch (IOException e) {
			Log.e(TAG, "Can't download " + url, e);
			return null;
		}
	}

	/**
	 * Saves url to file through the HTTP service; the file is written only when the server answers
	 * 200.
	 */
	public void download(HttpAsyncClient client, String url, File file) {
		client.execute(new HttpGet(url), file, new HttpAsyncClient.CompletedCallback() {

			@Override
			public void callback(HttpUriRequest request, HttpResponse response, Object tag,
					IOException e) throws IOException {
				if (e != null) {
					Log.e(TAG, "Can't download " + request.getURI(), e);
					return;
				}
				// Any status other than 200 is dropped silently, leaving an existing file
				// untouched.
				if (response.getStatusLine().getStatusCode() != 200)
					return;
				save(response.getEntity().getContent(), (File) tag);
			}
		});
	}

	/** Writes in to file; a file cut short by a failed read or write is deleted. */
	protected static void save(InputStream in, File file) throws IOException {
		// The file is created or truncated before the first byte is read.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			// A partial file is deleted before the error is rethrown. The input stream is not
			// closed here.
			file.delete();
			throw e;
		} finally {
			out.close();
		}
	}
}
