/*
 * Turns a list of note maps into list rows. Each row is inflated once and then reused through
 * convertView. Its two text views are refilled from the map at that position every time the row is
 * shown.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolio.R;

import java.util.List;
import java.util.Map;

/**
 * The notes of a book, as NoteXmlParser.getNoteList lists them: each row shows the page
 * ("pageNum") and the kind of note ("noteType") with its text ("noteText") if it has one.
 */
public class BookNoteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's own list is kept, not a copy, so later changes to it show up once the adapter
	 * is told its data changed.
	 */
	private List<Map<String, Object>> list;

	public BookNoteAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id moves to another note when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has its views and is only refilled below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.book_note_list_item, parent, false);
		Map<String, Object> note = list.get(position);
		TextView page = (TextView) convertView.findViewById(R.id.note_tv_pageNum);
		TextView type = (TextView) convertView.findViewById(R.id.note_tv_noteTypes);
		// "pageNum" must be a String, as getNoteList stores it, or this cast throws
		// ClassCastException.
		page.setText((String) note.get("pageNum"));
		Object text = note.get("noteText");
		// With noteType "A B" and noteText "x" the row reads "A B: x"; when there is no "noteText"
		// key it reads just "A B".
		type.setText(note.get("noteType") + (text != null ? ": " + text : ""));
		return convertView;
	}
}
