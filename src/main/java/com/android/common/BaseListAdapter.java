/*
 * Backs a list widget with an ArrayList given to setList; a null list counts as zero rows, and
 * each row's id is its position.
 */
package com.android.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over a list that may be null (shown empty); subclasses make the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected ArrayList<T> list;

	public BaseListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Only stores the list; the widget is not told, so call notifyDataSetChanged afterwards to
	 * redraw it.
	 */
	public void setList(ArrayList<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
