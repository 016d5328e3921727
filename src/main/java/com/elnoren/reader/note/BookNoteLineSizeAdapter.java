/*
 * Passes the context and the list of entries, each a map with string keys, straight to the
 * superclass adapter. It adds no behaviour of its own.
 */
package com.elnoren.reader.note;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The line widths a note can be drawn with: the reader's own list. */
public class BookNoteLineSizeAdapter extends com.zenrolio.reader.note.BookNoteLineSizeAdapter {

	public BookNoteLineSizeAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
