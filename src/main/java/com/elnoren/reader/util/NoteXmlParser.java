/*
 * Extends the inherited page-image note parser with saving on a background thread; the constructor
 * passes null as the superclass's fifth argument.
 */
package com.elnoren.reader.util;

import android.content.Context;

import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;

/**
 * The note file of a page-image book: the reader's own, saved off the UI thread.
 */
public class NoteXmlParser extends com.zenrolio.reader.note.NoteXmlParser {

	public NoteXmlParser(Context context, NoteView noteView, NoteContainer container,
			NotePopViewContainer popContainer, String ssid) {
		super(context, noteView, container, popContainer, null, ssid);
	}

	/** Saves the notes on a thread of its own. */
	public void asychronousSave() {
		asychronousSave(0);
	}

	/** Saves the notes on a thread of its own after delay ms. */
	public void asychronousSave(final int delay) {
		new Thread() {
			@Override
			public void run() {
				// Each call starts its own thread, so saves asked for close together may run at
				// once; an interrupt during the wait skips the save.
				if (delay > 0) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						return;
					}
				}
				save();
			}
		}.start();
	}
}
