/*
 * A bookmark popup over the caller-inflated view. It binds the bookmark adapter and reports taps,
 * adds and the edit button to the reader listener. The adapter and listener must be set before
 * initViews.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Map;

/** The bookmarks of the book: a tap opens one, the button adds one on the current page. */
public class BookmarkPopupWindow extends AnchoredPopupWindow {
	private BookmarkAdapterEx mAdapter;

	public BookmarkPopupWindow(Context context, View anchor, View popupView) {
		super(context, anchor, popupView);
	}

	public void setBookmarkAdapter(BookmarkAdapterEx adapter) {
		mAdapter = adapter;
	}

	@Override
	public void initViews() {
		ListView list = (ListView) view("bookmarkslist");
		// If the adapter is still null, the list stays empty.
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Map<String, Object> bm = mAdapter.getItem(position);
				// The popup closes before the listener runs, so the reader acts with the popup
				// already gone.
				dismiss();
				// Each map must hold Integer values under pageType and pageNo. A missing value
				// fails on unboxing.
				mListener.onBookmarkSel((Integer) bm.get("pageType"), (Integer) bm.get("pageNo"),
						(String) bm.get("record"));
			}
		});
		view("addbookmark").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onAddBookmark(null);
			}
		});
		view("editbookmark").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The edit button removes every bookmark through the listener.
				mListener.onDeleteAllBookmarks();
			}
		});
	}
}
