/*
 * A word list and a text, both empty but non-null when created, with helpers that cope with empty
 * content.
 */
package com.elnoren.reader.document;

import java.util.ArrayList;
import java.util.List;

/** The words of the current page, in reading order, with the page's text. */
public class PageWordInfo {
	public List<WordInfo> words = new ArrayList<WordInfo>();
	public String text = "";

	/** The record of the page's first word (its index), or null for a page without words. */
	public String getFirstWordRecord() {
		if (words.isEmpty())
			return null;
		// The record is the first word's index as decimal text; index 37 gives "37".
		return String.valueOf(words.get(0).index);
	}

	/** The page's text cut to at most len characters. */
	public String subString(int len) {
		// Example: with a text of 10 characters, len 4 gives the first 4 characters, and len 10 or
		// more returns the whole text.
		return text.length() > len ? text.substring(0, len) : text;
	}
}
