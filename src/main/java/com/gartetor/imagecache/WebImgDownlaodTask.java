/*
 * In the background, the response is streamed into path + ".tmp", decoded, and only then renamed
 * to the target path, so partial writes land only in the temporary file. onPostExecute passes the
 * result to the optional listener on the UI thread. params[0] is the image url and params[1] is
 * the target path.
 */
package com.gartetor.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one web image to a local file: execute(url, path). The listener gets the decoded
 * bitmap, or null when the download failed. A resource cover (setFromResource(true)) is only
 * saved when it decodes as an image, so a server error page never becomes a cover file.
 */
public class WebImgDownlaodTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = WebImgDownlaodTask.class.getSimpleName();
	private boolean fromResource = false;
	private AsyncTaskListener asyncTaskListener;

	public WebImgDownlaodTask(Context context) {
	}

	public void setFromResource(boolean fromResource) {
		this.fromResource = fromResource;
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String imgUrl = params[0];
		String path = params[1];
		// Both params are required; a null or empty url, or a null path, ends the task with null
		// before any network access.
		if (imgUrl == null || imgUrl.equals("") || path == null) {
			return null;
		}
		File file = new File(path);
		File tmp = new File(path + ".tmp");
		try {
			// Creates the target folder first; the false result returned when the folder already
			// exists is ignored.
			file.getParentFile().mkdirs();
			// The url is passed through NetUtil.encodeUrl before it is opened.
			HttpURLConnection conn = (HttpURLConnection) new URL(NetUtil.encodeUrl(imgUrl)).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Any status other than 200 gives null without writing a file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			Bitmap bitmap = BitmapFactory.decodeFile(tmp.getAbsolutePath());
			// Outside resource mode, a body that does not decode is still moved to the target
			// path, and null goes to the listener.
			if (bitmap == null && fromResource) {
				tmp.delete();
				return null;
			}
			tmp.renameTo(file);
			return bitmap;
		} catch (IOException e) {
			L.e(TAG, "download " + imgUrl + " failed: " + e);
			// A failed read deletes the partial temporary file, so the next attempt starts without
			// it.
			tmp.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}
}
