/*
 * Adapts the user bookmarks of one ssid, fetched as maps from BookmarkMgrEx, to list rows. It
 * reads title and pageNo from each map and colours the text for day or night reading. The list is
 * fetched when the adapter is built and again only on refresh, so changes made elsewhere stay
 * invisible until then.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;

import java.util.List;
import java.util.Map;

/** The user bookmarks of one book: each row shows its title and page. */
public class BookmarkAdapterEx extends BaseAdapter {
	protected Context mContext;
	private LayoutInflater inflater;
	private int layout;
	private String ssid;
	private BookmarkMgrEx bookmarkMgr;
	private List<Map<String, Object>> bookmarks;
	private int normalModeTextColor = 0xFF000000;
	protected int readMode;

	public BookmarkAdapterEx(Context context, int layout, String ssid, BookmarkMgrEx bookmarkMgr) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.ssid = ssid;
		this.bookmarkMgr = bookmarkMgr;
		// Fetched in the constructor, so getCount depends on the manager never returning null.
		this.bookmarks = bookmarkMgr.getUserBookmarks(ssid);
	}

	/** Reads the bookmarks again. */
	public void refresh() {
		bookmarks = bookmarkMgr.getUserBookmarks(ssid);
		// Notifying after the reload redraws the rows from the new list.
		notifyDataSetChanged();
	}

	/** The text colour by day; at night the text is light grey. */
	public void setNormalModeTextColor(int color) {
		normalModeTextColor = color;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return bookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when bookmarks are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(layout, parent, false);
		Map<String, Object> bm = bookmarks.get(position);
		TextView title = (TextView) convertView.findViewById(Res.getResourceId(mContext, "id",
				"txtTitle"));
		TextView page = (TextView) convertView.findViewById(Res.getResourceId(mContext, "id",
				"tvPageType"));
		Object t = bm.get("title");
		// A missing title shows as empty text.
		title.setText(t == null ? "" : t.toString());
		// A missing pageNo shows as the text "null", because String.valueOf of a null object gives
		// that.
		page.setText(String.valueOf(bm.get("pageNo")));
		// Read mode 1 is night and uses light grey. Every other mode uses the day colour.
		int color = readMode == 1 ? 0xFFAAAAAA : normalModeTextColor;
		title.setTextColor(color);
		page.setTextColor(color);
		return convertView;
	}
}
