/*
 * Turns the download manager's Book-based start and cancel events into id-based callbacks by
 * passing the ssid as decimal text to the String overloads, which do nothing here.
 */
package com.elnoren.download;

import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.dao.BookDownloadManager.DownloadHandler;
import com.elnoren.other.document.Book;

/**
 * A download listener that hears of a book by its id (the ssid as text). Subclasses override the
 * events they need; the others do nothing.
 */
public class DownloadListenerImpl extends BookDownloadManager.PdzListenerAdapter {

	/** The download of the book has started. */
	public void onStart(String id) {
	}

	/** The download of the book was cancelled. */
	public void onCancel(String id) {
	}

	@Override
	public void onStart(Book book, DownloadHandler handler) {
		// For example, ssid 12345 reaches onStart(String) as "12345".
		onStart(String.valueOf(book.ssid));
	}

	@Override
	public void onCancel(Book book, DownloadHandler handler) {
		onCancel(String.valueOf(book.ssid));
	}
}
