/*
 * Mirrors an adapter as real children. setAdapter moves the data observer to the new adapter and
 * rebuilds, and every onChanged or onInvalidated rebuilds again through fillChildren. Subclasses
 * supply onMeasure and onLayout.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group showing one child for every item of its adapter, all of them at once (put it in a
 * ScrollView to scroll). The children are built again whenever the adapter's data changes, each
 * with the adapter's getView(position, null, this). Subclasses lay them out.
 */
public abstract class AbsAdapterView<T extends Adapter> extends ViewGroup {
	private T adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public AbsAdapterView(Context context) {
		super(context);
	}

	public AbsAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public T getAdapter() {
		return adapter;
	}

	public void setAdapter(T adapter) {
		// Unregistering keeps a replaced adapter's changes from rebuilding this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fillChildren();
	}

	/** Removes these children at once (the adapter's next change builds them all again). */
	public void removeViews(View[] views) {
		for (View v : views)
			removeViewInLayout(v);
		requestLayout();
		invalidate();
	}

	private void fillChildren() {
		// Every child is dropped and a fresh view is requested for each position with a null
		// convertView, so no row is reused and per-row view state is lost.
		removeAllViewsInLayout();
		if (adapter != null) {
			int n = adapter.getCount();
			for (int i = 0; i < n; i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				// Adding in layout skips a layout request per child; one requestLayout follows
				// after the loop.
				addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
		}
		requestLayout();
		invalidate();
	}
}
