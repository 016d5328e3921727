/*
 * Every query takes the user database from the application afresh and filters bookMark rows by
 * ssid and bmType. The default bookmark is saved by updating its row, with a row inserted only
 * when none matched. User bookmarks are checked for an existing row on the same page before
 * insert, listed oldest first, and deleted per page or all at once. Each cursor is closed in a
 * finally block, on early return too.
 */
package com.zenrolio.reader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrolio.SuperlibRoboApplication;
import com.zenrolio.bookshelf.document.BookMarkModle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bookmarks of the current user, in the bookMark table of the user's database: user
 * bookmarks (bmType 0) and, per book, one default bookmark (bmType 1) holding the last read page
 * and, for e-books, the font size and font file.
 */
public class BookmarkMgrEx {
	private static final int TYPE_USER = 0;
	private static final int TYPE_DEFAULT = 1;

	private SuperlibRoboApplication app;

	public BookmarkMgrEx(Context context, SuperlibRoboApplication app) {
		this.app = app;
	}

	/**
	 * No handle is kept here; each call asks the helper again.
	 */
	private SQLiteDatabase db() {
		return app.getUserDbHelper().getUserDb();
	}

	/**
	 * @return {pageType, pageNo, fontSize, fontName} of the book's default bookmark, empty when it
	 *         has none
	 */
	public Map<String, Object> getDefaultBookmark(Integer ssid) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The ssid is bound as text through String.valueOf, so a null ssid binds "null".
		Cursor c = db().rawQuery(
				"select pageType, pageNo, fontNo, fontType from bookMark where ssid = ? and bmType = ?",
				new String[] { String.valueOf(ssid), String.valueOf(TYPE_DEFAULT) });
		try {
			// Only the first matching row is read.
			if (c.moveToFirst()) {
				map.put("pageType", c.getInt(0));
				map.put("pageNo", c.getInt(1));
				// Columns are renamed in the map: fontNo becomes fontSize and fontType becomes
				// fontName.
				map.put("fontSize", c.getInt(2));
				map.put("fontName", c.getString(3));
			}
		} finally {
			c.close();
		}
		return map;
	}

	public void setDefaultBookmark(Integer ssid, int pageType, int pageNo, int fontSize,
			String fontName) {
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("pageType", pageType);
		values.put("pageNo", pageNo);
		values.put("fontNo", fontSize);
		values.put("fontType", fontName);
		values.put("updateTime", now);
		// Update first: n is the number of rows changed. If it is 0, the book has no default
		// bookmark yet, so one is inserted with its key columns and insertTime; an existing row
		// keeps its insertTime.
		int n = db().update("bookMark", values, "ssid = ? and bmType = ?",
				new String[] { String.valueOf(ssid), String.valueOf(TYPE_DEFAULT) });
		if (n == 0) {
			values.put("ssid", ssid);
			values.put("bmType", TYPE_DEFAULT);
			values.put("insertTime", now);
			db().insert("bookMark", null, values);
		}
	}

	/** The default font: {name} of the bookFont row marked default, empty when there is none. */
	public Map<String, Object> getDefaultFontName() {
		Map<String, Object> map = new HashMap<String, Object>();
		Cursor c = db().rawQuery("select fontName from bookFont where fontDefault = ?",
				new String[] { "1" });
		try {
			// Only the first default font is taken if several are marked.
			if (c.moveToFirst())
				map.put("name", c.getString(0));
		} finally {
			c.close();
		}
		return map;
	}

	/**
	 * @return the new row's id, -2 when the book already has a bookmark on that page, -1 when it
	 *         could not be written
	 */
	public long insertNewBookmark(Integer ssid, String title, int pageType, int pageNo,
			String remark) {
		Cursor c = db().rawQuery(
				"select 1 from bookMark where ssid = ? and bmType = ? and pageType = ? and pageNo = ?",
				new String[] { String.valueOf(ssid), String.valueOf(TYPE_USER),
						String.valueOf(pageType), String.valueOf(pageNo) });
		try {
			// A hit means a user bookmark with this page type and number already exists, so
			// nothing is written.
			if (c.moveToFirst())
				return -2;
		} finally {
			c.close();
		}
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("title", title);
		values.put("pageType", pageType);
		values.put("pageNo", pageNo);
		values.put("remark", remark);
		values.put("bmType", TYPE_USER);
		values.put("insertTime", now);
		values.put("updateTime", now);
		return db().insert("bookMark", null, values);
	}

	/** The book's user bookmarks, oldest first. */
	public List<BookMarkModle> getUserBookmarks(Integer ssid) {
		List<BookMarkModle> list = new ArrayList<BookMarkModle>();
		Cursor c = db().rawQuery(
				"select title, pageType, pageNo from bookMark where ssid = ? and bmType = ? order by insertTime",
				new String[] { String.valueOf(ssid), String.valueOf(TYPE_USER) });
		try {
			while (c.moveToNext())
				list.add(new BookMarkModle(c.getString(0), c.getInt(1), c.getInt(2)));
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteUserBookmark(Integer ssid, int pageType, int pageNo) {
		// Removes every user bookmark of the book on that page; the default bookmark is never
		// touched here.
		db().delete("bookMark", "ssid = ? and bmType = ? and pageType = ? and pageNo = ?",
				new String[] { String.valueOf(ssid), String.valueOf(TYPE_USER),
						String.valueOf(pageType), String.valueOf(pageNo) });
	}

	public void deleteAllUserBookmark(Integer ssid) {
		// Only user bookmarks go; the default one with the last read page stays.
		db().delete("bookMark", "ssid = ? and bmType = ?",
				new String[] { String.valueOf(ssid), String.valueOf(TYPE_USER) });
	}
}
