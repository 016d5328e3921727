/*
 * Binds the user bookmarks of one book to recycled list rows; BookmarkMgrEx reads them when the
 * adapter is built and again on refresh. A row's delete button removes that bookmark through the
 * same manager, then reloads the whole list, so the rows show the database as it is after each
 * delete.
 */
package com.zenrolio.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.bookshelf.document.BookMarkModle;
import com.zenrolio.reader.dao.BookmarkMgrEx;

import java.util.List;

/**
 * The bookmarks of one book. In edit mode (isEditable) each row shows a delete button.
 */
public class BookmarkAdapterEx extends BaseAdapter {
	public List<BookMarkModle> mBookmarkList;
	/**
	 * Read on every bind, so a change shows only once rows are bound again, for example after
	 * notifyDataSetChanged.
	 */
	public boolean isEditable = false;

	private LayoutInflater inflater;
	private int layout;
	private int ssid;
	private BookmarkMgrEx bookmarkMgr;

	public BookmarkAdapterEx(Context context, int layout, int ssid, BookmarkMgrEx bookmarkMgr) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.ssid = ssid;
		this.bookmarkMgr = bookmarkMgr;
		mBookmarkList = bookmarkMgr.getUserBookmarks(ssid);
	}

	/** Reads the bookmarks again. */
	public void refresh() {
		mBookmarkList = bookmarkMgr.getUserBookmarks(ssid);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBookmarkList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBookmarkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts when an earlier bookmark is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(layout, parent, false);
		final BookMarkModle bookmark = mBookmarkList.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
		TextView page = (TextView) convertView.findViewById(R.id.tvPageType);
		ImageView delete = (ImageView) convertView.findViewById(R.id.imageDelete);
		title.setText(bookmark.getTitle());
		page.setText(String.valueOf(bookmark.getPageNo()));
		// Set on every bind because a recycled row may come from the other mode.
		delete.setVisibility(isEditable ? View.VISIBLE : View.GONE);
		// A new listener per bind keeps a recycled row from deleting the bookmark it showed
		// before. The delete matches every user bookmark of this book with the same page type and
		// number.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookmarkMgr.deleteUserBookmark(ssid, bookmark.getPageType(), bookmark.getPageNo());
				refresh();
			}
		});
		return convertView;
	}
}
