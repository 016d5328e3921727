/*
 * Resolves shelf paths from a book's ssid, type and origin, and builds the intent that opens a
 * book. getBookFile and getCoverFile build on getBookDirectory, and getOpenIntent uses getBookFile
 * to refuse shelf books whose file is gone.
 */
package com.elnoren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import java.io.File;

/**
 * Where the books live and how one is opened. A downloaded book lives in
 * homeFolder/&lt;ssid&gt;/&lt;ssid&gt;&lt;ext&gt; beside its Cover.jpg; an imported book keeps its own
 * bookPath.
 */
public class Util {

	public static final String COVER_FILE_NAME = "Cover.jpg";

	public static File getBookDirectory(String ssid) {
		return new File(ConstantModule.homeFolder, ssid);
	}

	public static File getBookDirectory(Book book) {
		return getBookDirectory(String.valueOf(book.ssid));
	}

	/** The file of a book of that type in homeFolder/ssid; a pdg book (type 3) is the folder. */
	public static File getBookFile(File homeFolder, String ssid, int bookType) {
		File dir = new File(homeFolder, ssid);
		if (bookType == 3)
			return dir;
		// A type outside exts falls back to exts[0]. For example, ssid "123" with type 1 gives
		// homeFolder/123/123 followed by exts[1].
		String ext = (bookType >= 0 && bookType < Book.exts.length) ? Book.exts[bookType] : Book.exts[0];
		return new File(dir, ssid + ext);
	}

	/** The book's own path when it has one, else its file under the home folder. */
	public static File getBookFile(Book book) {
		// An imported book's bookPath wins over the ssid layout, even when that file no longer
		// exists.
		if (book.bookPath != null)
			return new File(book.bookPath);
		return getBookFile(ConstantModule.homeFolder, String.valueOf(book.ssid), book.bookType);
	}

	/** The view of that id in the activity the context is. */
	public static View v(Context context, int id) {
		// The context must be an Activity, or the cast throws ClassCastException.
		return ((Activity) context).findViewById(id);
	}

	public static File getCoverFile(String ssid) {
		return new File(getBookDirectory(ssid), COVER_FILE_NAME);
	}

	/**
	 * The intent that opens the book where it was read from (book.fromType): 1 online, through the
	 * path request screen with the book's protocol (extInfo); 2 a local file (extInfo); otherwise
	 * the shelf book. Null when the book's file does not exist.
	 */
	public static Intent getOpenIntent(Context context, Book book) {
		Intent intent;
		// An online book is not checked on disk, so this branch never returns null.
		if (book.fromType == 1) {
			intent = new Intent(ConstantModule.PathRequestActivityAction);
			intent.putExtra("bookProtocal", book.extInfo);
			return intent;
		}
		intent = new Intent(ConstantModule.ReaderExAction);
		intent.putExtra("ssid", book.ssid);
		if (book.fromType == 2) {
			// A local-file book needs a non-null extInfo that exists as a path. Otherwise there is
			// nothing to open.
			if (book.extInfo == null || !new File(book.extInfo).exists())
				return null;
			intent.putExtra("fromType", 2);
			intent.putExtra("extInfo", book.extInfo);
		} else {
			if (!getBookFile(book).exists())
				return null;
			intent.putExtra("fromType", 0);
			intent.putExtra("bookInfo", book);
		}
		return intent;
	}
}
