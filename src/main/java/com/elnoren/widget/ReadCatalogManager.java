/*
 * Holds a catalog list that is filled lazily. The two element lists are stored by their setters,
 * and only setCurrentPage builds a MuluAdapter from them and binds it. A tap reads the tapped
 * element from that adapter and forwards its page type and page number to the listener, if one is
 * set.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.core.Res;
import com.elnoren.document.MuluElement;
import com.elnoren.reader.ReaderViewActionListener;

import java.util.ArrayList;

/** The catalog page of the side panel: a tap goes to the entry's page. */
public class ReadCatalogManager {
	private Context mContext;
	private View rootView;
	private ListView list;
	private ArrayList<MuluElement> outlines;
	private ArrayList<MuluElement> outlinesCount;
	private MuluAdapter adapter;
	private ReaderViewActionListener mListener;

	public ReadCatalogManager(Context context, int layout) {
		mContext = context;
		rootView = LayoutInflater.from(context).inflate(layout, null);
		list = (ListView) rootView.findViewById(Res.getResourceId(context, "id", "Cataloglist"));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Until setCurrentPage has run the list has no adapter and so no rows, so this
				// line is never reached with adapter null.
				MuluElement e = (MuluElement) adapter.getItem(position);
				if (mListener != null)
					mListener.onCategoryChange(e.getPageType(), e.getPageNo());
			}
		});
	}

	public View getRootView() {
		return rootView;
	}

	/** All entries. */
	public void setPdfOutlines(ArrayList<MuluElement> outlines) {
		this.outlines = outlines;
	}

	/** The top-level entries. */
	public void setPdfOutlinesCount(ArrayList<MuluElement> outlinesCount) {
		this.outlinesCount = outlinesCount;
	}

	public void setReaderViewActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	/** Shows the entries, marking the one of that page. */
	public void setCurrentPage(int pageType, int pageNo) {
		// A new adapter is built on every call, so both outline setters must have run first. The
		// count list becomes the adapter's top elements and the full list its rows.
		adapter = new MuluAdapter(mContext, Res.getResourceId(mContext, "layout", "catalog_listitem"),
				outlinesCount, outlines);
		// The current page is marked before binding, so the first draw already shows the current
		// entry.
		adapter.setCurPage(pageType, pageNo);
		list.setAdapter(adapter);
	}
}
