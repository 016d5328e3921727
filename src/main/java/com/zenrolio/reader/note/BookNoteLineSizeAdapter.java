/*
 * Turns a list of line-width maps into rows. Each row is inflated once and then reused. Its bar's
 * height is set to the width and its label shows the same value.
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
 * The line widths a note can be drawn with; each row holds "lineSize" and shows a bar of that
 * width.
 */
public class BookNoteLineSizeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public BookNoteLineSizeAdapter(Context context, List<Map<String, Object>> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.book_note_line_size_list_item, parent, false);
		// "lineSize" must be a Number; a missing value fails at the cast below.
		Object size = list.get(position).get("lineSize");
		View bar = convertView.findViewById(R.id.note_iv_line_size);
		ViewGroup.LayoutParams lp = bar.getLayoutParams();
		// intValue truncates and the result is at least 1 pixel. For example, 3.7 gives a bar 3
		// high, and 0 or 0.5 give 1.
		lp.height = Math.max(1, ((Number) size).intValue());
		bar.setLayoutParams(lp);
		TextView text = (TextView) convertView.findViewById(R.id.note_tv_line_size);
		// The label shows the number as stored, so 3.7 is shown as "3.7" even though the bar is 3.
		text.setText(String.valueOf(size));
		return convertView;
	}
}
