/*
 * A catalog popup that binds a MuluAdapter and turns a tapped entry into a page change. It reports
 * through the listener set on the base class, which must be set before a tap.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.document.MuluElement;

/** The book's catalog: a tap goes to the entry's page. */
public class CategoryPopupWindow extends AnchoredPopupWindow {
	private MuluAdapter mAdapter;

	public CategoryPopupWindow(Context context, View anchor, View popupView) {
		super(context, anchor, popupView);
	}

	public void setMuluAdapter(MuluAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public void initViews() {
		ListView list = (ListView) view("Cataloglist");
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter's items must be MuluElement, or the cast throws.
				MuluElement e = (MuluElement) mAdapter.getItem(position);
				dismiss();
				mListener.onCategoryChange(e.getPageType(), e.getPageNo());
			}
		});
	}
}
