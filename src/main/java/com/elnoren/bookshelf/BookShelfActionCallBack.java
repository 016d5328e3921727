/*
 * Declares what the shelf code needs from its host application; an implementation is registered
 * through BookShelfManager.setCallBack. Calls hand over a Context where the work may need one. The
 * shelf gets results only through return values, the listener given to onExecutePathExpired, or
 * the login that checkLogin starts.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.elnoren.other.document.Book;
import com.gartetor.task.AsyncTaskListenerImpl;

/**
 * What the book shelf asks of the application it runs in: accounts, adding, uploading and
 * scanning books, and reporting download trouble.
 */
public interface BookShelfActionCallBack {

	/** The book's download path has expired: request a new one, reporting to listener. */
	void onExecutePathExpired(Context context, Book book, AsyncTaskListenerImpl listener);

	void onBookDownloadAssiteDaoDeleteBook(String ssid);

	void onSetOpdsLoginInfo(Context context, String link);

	String getUserName(Context context);

	int getSchoolId(Context context);

	void onAddBookAction(Context context);

	void onUploadAction(Context context, Intent intent);

	void onScannerAction(Context context);

	void onCaptureISBNLoading(Context context, String result);

	/** @return true when a user is logged in; otherwise the login is started for requestCode */
	boolean checkLogin(Context context, int requestCode);

	void bindLogin(Context context);

	void unBindLogin(Context context);

	void onDownloadBookError(Context context, Book book, Throwable error);
}
