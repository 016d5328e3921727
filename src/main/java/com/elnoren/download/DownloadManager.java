/*
 * Builds a DownloadFileInfo from the download list and never returns null; only the url inside it
 * may be null.
 */
package com.elnoren.download;

import android.content.Context;

import com.elnoren.core.util.StringUtil;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.other.document.Book;

/**
 * Looks up the downloads of the books that were added through the download list
 * (downloading.xml).
 */
public class DownloadManager {

	/**
	 * @param id
	 *            the book's ssid
	 * @return the download of the book; its url is null when the book is not in the download list
	 */
	public static DownloadFileInfo getDownloadFileInfo(Context context, String id) {
		// The id text is parsed to the int ssid the list is searched by; the context is not used.
		Book book = DownloadingXmlParser.getInstance().getDownloadingBook(StringUtil.parseInt(id));
		return new DownloadFileInfo(book != null ? book.bookProtocol : null);
	}
}
