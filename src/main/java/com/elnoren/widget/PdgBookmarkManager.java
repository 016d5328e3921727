/*
 * Inflates the bookmark layout once, binds the given adapter to its list and forwards list taps
 * and the two buttons to a ReaderViewActionListener. The listener is read at click time, so
 * setReaderViewActionListener has to be called before the user can tap.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.core.Res;
import com.elnoren.reader.ReaderViewActionListener;

import java.util.Map;

/**
 * The bookmark page of the side panel: a tap goes to the bookmark, the buttons add one on the
 * current page or delete them all.
 */
public class PdgBookmarkManager {
	private View rootView;
	private ReaderViewActionListener mListener;

	public PdgBookmarkManager(Context context, int layout, final PdgBookmarkAdapterEx adapter) {
		rootView = LayoutInflater.from(context).inflate(layout, null);
		ListView list = (ListView) rootView.findViewById(Res.getResourceId(context, "id",
				"bookmarkslist"));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Each row is a map: pageType and pageNo must hold Integers and record a String,
				// or the casts throw ClassCastException.
				Map<String, Object> bm = adapter.getItem(position);
				mListener.onBookmarkSel((Integer) bm.get("pageType"), (Integer) bm.get("pageNo"),
						(String) bm.get("record"));
			}
		});
		rootView.findViewById(Res.getResourceId(context, "id", "addbookmark")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// null is passed as the argument; what gets marked is left to the
						// listener.
						mListener.onAddBookmark(null);
					}
				});
		rootView.findViewById(Res.getResourceId(context, "id", "bookmark_delete_all"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onDeleteAllBookmarks();
					}
				});
	}

	public View getRootView() {
		return rootView;
	}

	public void setReaderViewActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}
}
