/*
 * Adds a start page and a catalog index to the superclass entry; both are public and 0 until set.
 */
package com.elnoren.reader.document;

/**
 * One entry of an epub's table of contents as the reader walks it: id, level (1 top level),
 * title, the page it starts on and its index in the catalog.
 */
public class bookCatelog extends com.elnoren.document.bookCatelog {
	public int startPage;
	public int index;
}
