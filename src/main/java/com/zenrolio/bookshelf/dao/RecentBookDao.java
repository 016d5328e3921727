/*
 * Keeps one row per book in the recent table, keyed by ssid as _id, holding the reading position
 * and the time of last reading. Reads return these rows joined with the book table. insertOrUpdate
 * stamps readTime with the current time, and that drives the newest-first order of QUERY_ALL.
 * updatePageNum and the deletes change only the recent table.
 */
package com.zenrolio.bookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.other.dao.BookDbHelper;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.RowMapper;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently read books (recent table joined with the book information), newest first.
 */
public class RecentBookDao implements IRecentBookDao {

	/** The book's simple information with where it was read: pageNo, pageType, fromType, extInfo. */
	public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new RowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) {
			// Starts from SqliteBookDao's simple mapper, then reads the four position columns by
			// name, so the cursor must carry these aliases as QUERY_ALL does.
			Book book = SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER.mapRow(cursor);
			book.pageNo = cursor.getInt(cursor.getColumnIndex("pageNo"));
			book.pageType = cursor.getInt(cursor.getColumnIndex("pageType"));
			book.fromType = cursor.getInt(cursor.getColumnIndex("fromType"));
			book.extInfo = cursor.getString(cursor.getColumnIndex("extInfo"));
			return book;
		}
	};

	/**
	 * The LEFT JOIN keeps a recent row whose book row is missing, with null title, author and
	 * other book columns. pageNum takes the recent row's own value when it is positive: r.pageNum
	 * 0 with b.pageNum 320 gives 320, while r.pageNum 150 gives 150.
	 */
	private static final String QUERY_ALL = "SELECT r._id AS _id, r.pageNo AS pageNo,"
			+ " r.pageType AS pageType, r.fromType AS fromType, r.extInfo AS extInfo,"
			+ " CASE WHEN r.pageNum > 0 THEN r.pageNum ELSE b.pageNum END AS pageNum,"
			+ " b.title AS title, b.author AS author, b.bookType AS bookType, b.bookPath AS bookPath"
			+ " FROM " + BookDbHelper.TABLE_RECENT + " r LEFT JOIN " + BookDbHelper.TABLE_BOOKS
			+ " b ON b._id = r._id ORDER BY r.readTime DESC";

	@Inject
	private Context context;

	private SQLiteDatabase db() {
		return BookDbHelper.getInstance(context).getWritableDatabase();
	}

	@Override
	public List<Book> getAllRecentBook(RowMapper<Book> mapper) {
		List<Book> l = new ArrayList<Book>();
		// The mapper decides which columns are read; any mapper passed in must ask only for
		// columns that QUERY_ALL selects.
		Cursor c = db().rawQuery(QUERY_ALL, null);
		try {
			while (c.moveToNext())
				l.add(mapper.mapRow(c));
		} finally {
			c.close();
		}
		return l;
	}

	@Override
	public void insertOrUpdate(Book book) {
		ContentValues v = new ContentValues();
		v.put("pageNo", book.pageNo);
		v.put("pageType", book.pageType);
		v.put("fromType", book.fromType);
		v.put("extInfo", book.extInfo);
		v.put("readTime", System.currentTimeMillis());
		SQLiteDatabase db = db();
		// Updates first and inserts only when no row matched, so a book keeps a single row;
		// reading it again just moves its readTime forward.
		if (db.update(BookDbHelper.TABLE_RECENT, v, "_id=?", new String[] { String.valueOf(book.ssid) }) == 0) {
			// _id is added only for the insert, keeping it out of the update's SET list.
			v.put("_id", book.ssid);
			db.insert(BookDbHelper.TABLE_RECENT, null, v);
		}
	}

	@Override
	public void updatePageNum(String ssid, int pageNum) {
		ContentValues v = new ContentValues();
		v.put("pageNum", pageNum);
		// Does nothing when the book has no recent row yet.
		db().update(BookDbHelper.TABLE_RECENT, v, "_id=?", new String[] { ssid });
	}

	@Override
	public boolean delete(int ssid) {
		// True only when a row was removed.
		return db().delete(BookDbHelper.TABLE_RECENT, "_id=?", new String[] { String.valueOf(ssid) }) > 0;
	}

	@Override
	public void deleteAllRecentBook() {
		db().delete(BookDbHelper.TABLE_RECENT, null, null);
	}
}
