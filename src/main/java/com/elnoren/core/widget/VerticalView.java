/*
 * Rebuilds its rows from the adapter inside onMeasure, then lets LinearLayout measure them. A data
 * change only requests layout, and the rows are fetched again on the next measure.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical column of its adapter's rows, all shown (put it in a ScrollView to scroll). Every
 * layout pass asks the adapter for each row again, handing it the row at that position to
 * reuse, so requestLayout brings the rows up to date.
 */
public class VerticalView extends LinearLayout {
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}
	};

	public VerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adapter != null) {
			int n = adapter.getCount();
			for (int i = 0; i < n; i++) {
				// The row at the same index is handed back as convertView, so an adapter that
				// reuses it keeps the same child.
				View old = i < getChildCount() ? getChildAt(i) : null;
				View row = adapter.getView(i, old, this);
				if (row != old) {
					if (old != null)
						removeViewInLayout(old);
					// A different view replaces the old one at the same index, keeping the rows in
					// adapter order.
					addViewInLayout(row, i, row.getLayoutParams() != null ? row.getLayoutParams()
							: generateDefaultLayoutParams(), true);
				}
			}
			// Surplus rows are trimmed from the end: going from 5 items to 3 removes children 4
			// and then 3.
			while (getChildCount() > n)
				removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
