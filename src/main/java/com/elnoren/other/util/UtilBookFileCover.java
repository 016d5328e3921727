/*
 * Thin wrappers over Util; the cover is looked up by the ssid as decimal text. getParent casts the
 * parent, so a parent that is not a View throws ClassCastException.
 */
package com.elnoren.other.util;

import android.view.View;

import com.elnoren.other.document.Book;
import com.elnoren.util.Util;

import java.io.File;

/**
 * Where a book's file and cover are, and a view's parent.
 */
public class UtilBookFileCover {

	public static File getBookFile(Book book) {
		return Util.getBookFile(book);
	}

	public static File getCoverFile(Book book) {
		return Util.getCoverFile(String.valueOf(book.ssid));
	}

	/** The parent of v as a View. */
	public static View getParent(View v) {
		return (View) v.getParent();
	}
}
