/*
 * addTask puts the book on the shelf if it is absent and replaces its download-list entry; path
 * books are only removed from the list. It then asks the parent provider for a handler and starts
 * it, logging failures instead of throwing them. removeListener finds the book's event adapter
 * from a Book carrying only the ssid. downloadCover fetches a cover on its own thread, writing to
 * a temp file and renaming it into place, so the final path only ever receives a complete file.
 */
package com.elnoren.download.book;

import android.content.Context;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.download.BookDownloadBridgeProvider;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.dao.BookDownloadManager.DownloadEventAdapter;
import com.elnoren.download.dao.BookDownloadManager.DownloadHandler;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.gartetor.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Puts books found online on the shelf and downloads their file (book.pdzUrl) through the bound
 * download service, keeping them in the download list so that the shelf can resume them.
 */
public class BookDownloadProvider extends BookDownloadBridgeProvider {
	private static final String TAG = "BookDownloadProvider";

	/**
	 * Adds the book to the shelf and starts its download; the listener (may be null) hears of it.
	 * A book of the path server (pdz, pdzx) is downloaded as such and resumed through its protocol
	 * kept in dl.index; any other book (epub, pdf of a book store) goes to the download list, from
	 * which the shelf resumes it by its URL. The provider must be ready.
	 */
	public void addTask(Book book, IShelfDao shelfDao, DownloadListenerImpl listener) {
		if (!shelfDao.isExist(book.ssid))
			shelfDao.insert(book);
		// bookType 0 and 5 take the path-server route; every other type uses the download list.
		boolean pathBook = book.bookType == 0 || book.bookType == 5;
		DownloadingXmlParser downloading = DownloadingXmlParser.getInstance();
		// Removing first means repeated addTask calls for one book replace its entry instead of
		// stacking a second one.
		downloading.removeDownloadingBook(book.ssid);
		// A null cover is stored as an empty string.
		if (!pathBook)
			downloading.addDownloadingBook(book.ssid, book.title, book.pdzUrl,
					book.cover == null ? "" : book.cover, String.valueOf(book.bookType));
		try {
			DownloadHandler handler = pathBook ? addDownloadTask(book, null, new URI(book.pdzUrl), listener)
					: addDownloadTask(book, null, new URI(book.pdzUrl), listener, true);
			// Only a non-null handler is started.
			if (handler != null)
				handler.start();
		} catch (Exception e) {
			// A malformed pdzUrl (URISyntaxException from new URI) or any failure while making or
			// starting the task ends here; only the shelf calls above the try can throw to the
			// caller.
			Log.e(TAG, "Can't download book " + book.ssid + " from " + book.pdzUrl, e);
		}
	}

	/**
	 * Stops telling the listener of the download of book id (the ssid).
	 */
	public void removeListener(String id, DownloadListenerImpl listener) {
		// getEventAdapter is given a Book whose only field set is the ssid parsed from id.
		Book book = new Book();
		book.ssid = StringUtil.parseInt(id);
		DownloadEventAdapter adapter = BookDownloadManager.getEventAdapter(book);
		if (adapter != null)
			adapter.removeListener(listener);
	}

	/**
	 * Saves the cover at coverUrl to the file path on a worker thread, unless that file exists.
	 */
	public void downloadCover(Context context, final String id, final String coverUrl, final String path) {
		// Returns at once, starting no thread, when there is no URL or the cover already exists,
		// so repeat calls don't fetch it again.
		if (StringUtil.isEmpty(coverUrl) || new File(path).exists())
			return;
		new Thread() {
			@Override
			public void run() {
				File cover = new File(path);
				File temp = new File(path + ".temp");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(NetUtil.encodeUrl(coverUrl)).openConnection();
					try {
						// Any other status ends the thread with nothing written.
						if (conn.getResponseCode() != 200)
							return;
						File parent = cover.getParentFile();
						// Missing folders are made before the temp file is opened inside them.
						if (parent != null && !parent.exists())
							parent.mkdirs();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(temp);
						try {
							byte[] buffer = new byte[4096];
							for (int n; (n = in.read(buffer)) != -1;)
								out.write(buffer, 0, n);
						} finally {
							// Both streams are closed even when a read or write fails.
							out.close();
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					// The rename publishes the finished file; until then only path + ".temp"
					// exists, e.g. cover.jpg.temp.
					if (!temp.renameTo(cover))
						Log.e(TAG, "Can't move cover of book " + id + " to " + cover);
				} catch (IOException e) {
					// On an I/O error the partial temp file is deleted and the final path stays
					// absent, so a later call tries again.
					Log.e(TAG, "Can't download cover of book " + id, e);
					temp.delete();
				}
			}
		}.start();
	}
}
