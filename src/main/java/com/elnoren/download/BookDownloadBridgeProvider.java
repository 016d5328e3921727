/*
 * Forwards every download request to a BookDownloadBridge obtained from a bound service. Once the
 * base class reports the connection, the service binder is cast to the bridge and kept, and each
 * addDownloadTask overload passes its arguments to it unchanged.
 */
package com.elnoren.download;

import android.content.ComponentName;
import android.os.IBinder;

import com.elnoren.download.dao.BookDownloadManager.DownloadHandler;
import com.elnoren.download.dao.BookDownloadManager.PdzListener;
import com.elnoren.http.AbsServiceProvider;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import java.io.IOException;
import java.net.URI;

import org.apache.http.NameValuePair;

public class BookDownloadBridgeProvider extends AbsServiceProvider implements BookDownloadBridge {
	private BookDownloadBridge bookDownloadBridge;

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		// The binder must implement BookDownloadBridge or this cast throws ClassCastException;
		// until this runs the field is null, so any addDownloadTask call made earlier throws
		// NullPointerException.
		bookDownloadBridge = (BookDownloadBridge) service;
	}

	@Override
	public DownloadHandler addDownloadTask(Book book, URI protocol)
			throws IOException {
		return bookDownloadBridge.addDownloadTask(book, protocol);
	}
	
	public DownloadHandler addDownloadTask(Book book, URI protocol, PdzListener pdzListener) throws IOException {
		return bookDownloadBridge.addDownloadTask(book, protocol, pdzListener);
	}
	
	@Override
	public DownloadHandler addDownloadTask(Book book, NameValuePair[] params,
			URI protocol, PdzListener pdzListener) throws IOException {
		return bookDownloadBridge.addDownloadTask(book, params, protocol, pdzListener);
	}

	@Override
	protected String getAction() {
		// Supplies the action string the base class works with for this provider.
		return ConstantModule.BookDownloadManagerAction;
	}

	@Override
	public DownloadHandler addDownloadTask(Book book, NameValuePair[] params,
			URI extUrl, PdzListener pdzListener, boolean isExtBook) throws IOException {
		return bookDownloadBridge.addDownloadTask(book, params, extUrl, pdzListener, isExtBook);
	}
}
