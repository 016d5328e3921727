/*
 * Holds a note's words and text; membership tests compare word indexes only, not word boxes.
 */
package com.elnoren.reader.document;

import java.util.ArrayList;
import java.util.List;

/** One note of an e-book page: the words it covers and its text. */
public class NoteInfo {
	public List<WordInfo> words = new ArrayList<WordInfo>();
	public String text;

	/** Whether the word lies in this note. */
	public boolean isContainWordInfo(WordInfo wi) {
		// A linear scan by index, so two WordInfo objects with the same index count as the same
		// word. An empty list always gives false.
		for (WordInfo w : words) {
			if (w.index == wi.index)
				return true;
		}
		return false;
	}
}
