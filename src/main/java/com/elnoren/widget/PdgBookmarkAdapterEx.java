/*
 * A BookmarkAdapterEx under its own name for pdg books; it passes every argument to the base
 * constructor unchanged.
 */
package com.elnoren.widget;

import android.content.Context;

import com.elnoren.dao.BookmarkMgrEx;

/** The bookmarks of a pdg/pdf book, shown in the catalog panel's bookmark page. */
public class PdgBookmarkAdapterEx extends BookmarkAdapterEx {

	public PdgBookmarkAdapterEx(Context context, int layout, String ssid, BookmarkMgrEx bookmarkMgr) {
		super(context, layout, ssid, bookmarkMgr);
	}
}
