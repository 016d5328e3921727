/*
 * The base of the simple list adapters. A subclass passes the row layout and the id of its
 * TextView and supplies getText; this class inflates rows, recycles them and sets each row's text.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list whose rows show one text of each item, in the row layout's text view.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<T> list;
	private int rowLayout;
	private int textId;

	public TextRowAdapter(Context context, List<T> list, int rowLayout, int textId) {
		this.list = list;
		this.rowLayout = rowLayout;
		this.textId = textId;
		listContainer = LayoutInflater.from(context);
	}

	/** The text the row of item shows. */
	protected abstract String getText(T item);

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
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(rowLayout, null);
			// The text view itself is stored as the tag, so a recycled row needs no findViewById.
			// textId must name a TextView in rowLayout, or the cast below fails.
			convertView.setTag(convertView.findViewById(textId));
		}
		((TextView) convertView.getTag()).setText(getText(list.get(position)));
		return convertView;
	}
}
