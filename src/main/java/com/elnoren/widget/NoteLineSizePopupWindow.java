/*
 * Shows a list of line widths from an adapter handed in beforehand. A tap closes the popup and
 * passes the tapped row's position to the listener, with 2 as the first argument.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.reader.note.BookNoteLineSizeAdapter;

/** The widths a note line can have: a tap picks one (by its index). */
public class NoteLineSizePopupWindow extends AnchoredPopupWindow {
	private BookNoteLineSizeAdapter mAdapter;

	public NoteLineSizePopupWindow(Context context, View anchor, View popupView) {
		super(context, anchor, popupView);
	}

	public void setNoteLineSizeAdapter(BookNoteLineSizeAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public void initViews() {
		ListView list = (ListView) view("note_line_size_list");
		// mAdapter is read here, so setNoteLineSizeAdapter must come before initViews; otherwise
		// the list stays without rows.
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismiss();
				mListener.onNoteAttrChange(2, position);
			}
		});
	}
}
