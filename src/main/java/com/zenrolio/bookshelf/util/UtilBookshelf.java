/*
 * Gathers static shelf helpers. File lookups delegate to Util, getOpenIntent resolves a book's
 * file and builds the reader intent, safeSqlLike strips a search keyword, and v casts a found
 * view.
 */
package com.zenrolio.bookshelf.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Util;

import java.io.File;

/**
 * Shelf helpers: book files, the intent that opens a shelf book, search keywords, views.
 */
public class UtilBookshelf {

	public static File getBookFile(Book book) {
		return Util.getBookFile(book);
	}

	public static File getBookDirectory(Book book) {
		return Util.getBookDirectory(book);
	}

	/** Opens a shelf book in the reader; null when its file does not exist. */
	public static Intent getOpenIntent(Context context, Book book) {
		// The one-argument form always looks under ConstantModule.homeFolder.
		return getOpenIntent(ConstantModule.homeFolder, context, book);
	}

	/**
	 * Opens a shelf book in the reader, its file being its bookPath or, without one, its file
	 * under homeFolder; null when that file does not exist.
	 */
	public static Intent getOpenIntent(File homeFolder, Context context, Book book) {
		File bookFile = (book.bookPath != null) ? new File(book.bookPath)
				: Util.getBookFile(homeFolder, String.valueOf(book.ssid), book.bookType);
		if (!bookFile.exists())
			return null;
		// The resolved absolute path is written back into book before it goes into the intent, so
		// the reader and any later call see a set bookPath and skip the homeFolder lookup.
		book.bookPath = bookFile.getAbsolutePath();
		Intent intent = new Intent(ConstantModule.ReaderExAction);
		intent.putExtra("fromType", 0);
		intent.putExtra("ssid", book.ssid);
		intent.putExtra("bookInfo", book);
		return intent;
	}

	/** The keyword trimmed and without the LIKE wildcards '%' and '_'. */
	public static String safeSqlLike(String kw) {
		if (kw == null)
			return null;
		// "50%_off " becomes "50off", so the keyword can go into a LIKE pattern without its own
		// characters acting as wildcards; null stays null.
		return kw.replace("%", "").replace("_", "").trim();
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T v(Activity activity, int id) {
		// The cast is unchecked: a wrong T shows up as a ClassCastException where the result is
		// assigned, and an id that is not found gives null.
		return (T) activity.findViewById(id);
	}
}
