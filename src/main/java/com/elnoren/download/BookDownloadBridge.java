/*
 * Declares the ways to queue a book download, each returning a DownloadHandler; the overloads
 * differ only in what they add: a PdzListener, extra NameValuePair request parameters, and an
 * isExtBook flag with an extUrl.
 */
package com.elnoren.download;

import com.elnoren.download.dao.BookDownloadManager.DownloadHandler;
import com.elnoren.download.dao.BookDownloadManager.PdzListener;
import com.elnoren.other.document.Book;

import java.io.IOException;
import java.net.URI;

import org.apache.http.NameValuePair;

public interface BookDownloadBridge {
	DownloadHandler addDownloadTask(Book book, URI protocol) throws IOException;
	
	DownloadHandler addDownloadTask(Book book, URI protocol, PdzListener pdzListener) throws IOException;

	DownloadHandler addDownloadTask(Book book, NameValuePair[] params, URI protocol, PdzListener pdzListener) throws IOException;
	
	DownloadHandler addDownloadTask(Book book, NameValuePair[] params, URI extUrl, PdzListener pdzListener, boolean isExtBook) throws IOException;
}
