/*
 * Derives a lower-case file extension and deletes a directory tree depth-first.
 */
package com.zenrolio.bookshelf;

import java.io.File;

/**
 * File helpers of the external book browser.
 */
public class FileManager {

	/** The extension of a file name (after the last '.', lower case), or null when it has none. */
	public static String getExtension(String fileName) {
		// "Book.EPUB" gives "epub" and ".hidden" gives "hidden"; "notes." and "README" give null,
		// and a null name throws.
		int i = fileName.lastIndexOf('.');
		if (i < 0 || i == fileName.length() - 1)
			return null;
		return fileName.substring(i + 1).toLowerCase();
	}

	/** Deletes dir and everything in it. */
	public void delDir(File dir) {
		// listFiles returns null for a plain file or on an I/O error. dir.delete() still runs
		// then, so a plain file passed in is deleted too.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				if (f.isDirectory())
					delDir(f);
				else
					f.delete();
			}
		}
		// Children go first because File.delete fails on a non-empty directory; failed deletes are
		// not reported.
		dir.delete();
	}
}
