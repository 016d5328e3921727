/*
 * Stores bookmarks in the bookMark table of the database that UsersDbHelper hands out, fetched
 * again on each call. User bookmarks stay unique per ssid, pageType and pageNo only because
 * insertBookmark checks first. The default bookmark stays one row per book because
 * setDefaultBookmark updates before it inserts. The constructor adds the record column to tables
 * that lack it, which the queries here rely on.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.util.UsersDbHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The bookmarks of the current user in the bookMark table of the user's database, for books whose
 * ssid is text: user bookmarks (bmType 0) and, per book, one default bookmark (bmType 1) holding
 * the last read page, the font and, for e-books, the record (position) of the page's first word.
 */
public class BookmarkMgrEx {
	private static final int TYPE_USER = 0;
	private static final int TYPE_DEFAULT = 1;

	public BookmarkMgrEx(Context context) {
		SQLiteDatabase db = db();
		// table_info returns one row per column; only its name field is read, looking for record.
		Cursor c = db.rawQuery("pragma table_info(bookMark)", null);
		boolean hasRecord = false;
		try {
			while (c.moveToNext()) {
				if ("record".equals(c.getString(c.getColumnIndex("name"))))
					hasRecord = true;
			}
		} finally {
			c.close();
		}
		// Older tables gain the column in place, and their existing rows read record as null.
		if (!hasRecord)
			db.execSQL("alter table bookMark add column record TEXT");
	}

	private SQLiteDatabase db() {
		return UsersDbHelper.getUserDBInstance();
	}

	/**
	 * @return {pageType, pageNo, fontSize, fontName, record} of the book's default bookmark, empty
	 *         when it has none
	 */
	public Map<String, Object> getDefaultBookmark(String ssid) {
		// An empty map, never null, means no default bookmark; if several default rows exist, only
		// the first returned is used.
		Map<String, Object> map = new HashMap<String, Object>();
		Cursor c = db().rawQuery(
				"select pageType, pageNo, fontNo, fontType, record from bookMark where ssid = ? and bmType = ?",
				new String[] { ssid, String.valueOf(TYPE_DEFAULT) });
		try {
			if (c.moveToFirst()) {
				// Columns are renamed on the way out, fontNo to fontSize and fontType to fontName,
				// matching setDefaultBookmark's parameters.
				map.put("pageType", c.getInt(0));
				map.put("pageNo", c.getInt(1));
				map.put("fontSize", c.getInt(2));
				map.put("fontName", c.getString(3));
				map.put("record", c.getString(4));
			}
		} finally {
			c.close();
		}
		return map;
	}

	public void setDefaultBookmark(String ssid, int pageType, int pageNo, int fontSize,
			String fontName, String record) {
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("pageType", pageType);
		values.put("pageNo", pageNo);
		values.put("fontNo", fontSize);
		values.put("fontType", fontName);
		values.put("record", record);
		// updateTime changes on every save, while insertTime is set only when the row is first
		// created.
		values.put("updateTime", now);
		int n = db().update("bookMark", values, "ssid = ? and bmType = ?",
				new String[] { ssid, String.valueOf(TYPE_DEFAULT) });
		// No updated row means the book has no default bookmark yet, so one is inserted with ssid
		// and bmType added to the same values; the first save of a book inserts, and later saves
		// update one row.
		if (n == 0) {
			values.put("ssid", ssid);
			values.put("bmType", TYPE_DEFAULT);
			values.put("insertTime", now);
			db().insert("bookMark", null, values);
		}
	}

	public boolean existBookMarkInPage(String ssid, int pageType, int pageNo) {
		Cursor c = db().rawQuery(
				"select 1 from bookMark where ssid = ? and bmType = ? and pageType = ? and pageNo = ?",
				new String[] { ssid, String.valueOf(TYPE_USER), String.valueOf(pageType),
						String.valueOf(pageNo) });
		try {
			// Only user bookmarks count; a default bookmark on the same page does not.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * A user bookmark with its record and remark.
	 * 
	 * @return the new row's id, -2 when the book already has a bookmark on that page, -1 when it
	 *         could not be written
	 */
	public long insertNewBookmark(String ssid, String title, int pageType, int pageNo,
			String record, String remark) {
		// Bookmarks made this way store font number 0 and a null font type.
		return insertBookmark(ssid, title, pageType, pageNo, record, 0, null, remark);
	}

	/**
	 * A user bookmark on the page, with the record of its position, the font it was read in
	 * (fontNo, fontType) and a remark.
	 * 
	 * @return the new row's id, -2 when the book already has a bookmark on that page, -1 when it
	 *         could not be written
	 */
	public long insertBookmark(String ssid, String title, int pageType, int pageNo,
			String record, int fontNo, String fontType, String remark) {
		// A second user bookmark on the same page of the same book is refused with -2 before
		// anything is written.
		if (existBookMarkInPage(ssid, pageType, pageNo))
			return -2;
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("title", title);
		values.put("pageType", pageType);
		values.put("pageNo", pageNo);
		values.put("record", record);
		values.put("fontNo", fontNo);
		values.put("fontType", fontType);
		values.put("remark", remark);
		values.put("bmType", TYPE_USER);
		values.put("insertTime", now);
		values.put("updateTime", now);
		// SQLiteDatabase.insert returns the new row id, or -1 when the write fails.
		return db().insert("bookMark", null, values);
	}

	/** @return whether a bookmark was on the page */
	public boolean deleteBookMarkInPage(String ssid, int pageType, int pageNo) {
		// bmType is fixed to the user type, so the default bookmark is never matched here.
		return db().delete("bookMark", "ssid = ? and bmType = ? and pageType = ? and pageNo = ?",
				new String[] { ssid, String.valueOf(TYPE_USER), String.valueOf(pageType),
						String.valueOf(pageNo) }) > 0;
	}

	public void deleteAllUserBookmark(String ssid) {
		// Clears every user bookmark of the book but keeps its default bookmark, so the reading
		// position survives.
		db().delete("bookMark", "ssid = ? and bmType = ?",
				new String[] { ssid, String.valueOf(TYPE_USER) });
	}

	/** The book's user bookmarks, oldest first: {title, pageType, pageNo, record, remark}. */
	public java.util.List<Map<String, Object>> getUserBookmarks(String ssid) {
		java.util.List<Map<String, Object>> list = new java.util.ArrayList<Map<String, Object>>();
		// Rows come back in insertTime order, oldest first; fontNo and fontType are not returned.
		Cursor c = db().rawQuery(
				"select title, pageType, pageNo, record, remark from bookMark where ssid = ? and bmType = ? order by insertTime",
				new String[] { ssid, String.valueOf(TYPE_USER) });
		try {
			while (c.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", c.getString(0));
				map.put("pageType", c.getInt(1));
				map.put("pageNo", c.getInt(2));
				map.put("record", c.getString(3));
				map.put("remark", c.getString(4));
				list.add(map);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
