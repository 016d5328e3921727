/*
 * Adds to the superclass word box the index that NoteInfo uses to match words.
 */
package com.elnoren.reader.document;

/** The box of one word on a page and its index in the page's text. */
public class WordInfo extends com.artifex.mupdf.WordInfo {
	public int index;
}
