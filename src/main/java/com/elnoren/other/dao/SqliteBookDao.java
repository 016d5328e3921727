/*
 * Stores and reads book descriptions in the books table, whose _id column holds the ssid. Writes
 * go through toValues and reads through the two mappers; the static exist, toValues, getString and
 * getInt helpers are shared with SqliteShelfDao. Every call opens the database through the
 * BookDbHelper singleton, so the injected Context must be set before any method runs.
 */
package com.elnoren.other.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.other.document.Book;
import com.google.inject.Inject;

/**
 * Book information in the books table of {@link BookDbHelper}.
 */
public class SqliteBookDao implements IBookDao {

	/** Every column of the book. */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) {
			// Reuses the simple mapper for the shared columns; that field is read when mapRow
			// runs, not when this one is initialised, so declaring it further down does not leave
			// it null here.
			Book book = BOOK_SIMPLE_INFO_MAPPER.mapRow(cursor);
			book.publisher = getString(cursor, "publisher");
			book.publishdate = getString(cursor, "publishdate");
			book.subject = getString(cursor, "subject");
			book.startPage = getInt(cursor, "startPage");
			book.bookProtocol = getString(cursor, "bookProtocol");
			book.cover = getString(cursor, "cover");
			book.pdzUrl = getString(cursor, "pdzUrl");
			return book;
		}
	};

	/** ssid, title, author, bookType, bookPath and page count. */
	public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new RowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) {
			Book book = new Book();
			book._id = getInt(cursor, "_id");
			// The table keys books by ssid, so _id and ssid are the same number.
			book.ssid = book._id;
			book.title = getString(cursor, "title");
			book.author = getString(cursor, "author");
			book.bookType = getInt(cursor, "bookType");
			book.bookPath = getString(cursor, "bookPath");
			book.pageNum = getInt(cursor, "pageNum");
			return book;
		}
	};

	@Inject
	protected Context context;

	protected SQLiteDatabase db() {
		return BookDbHelper.getInstance(context).getWritableDatabase();
	}

	@Override
	public Book get(int ssid, RowMapper<Book> mapper) {
		Cursor c = db().query(BookDbHelper.TABLE_BOOKS, null, "_id=?",
				new String[] { String.valueOf(ssid) }, null, null, null);
		try {
			// An ssid with no row yields null rather than an exception, and the cursor is closed
			// on both paths.
			return c.moveToFirst() ? mapper.mapRow(c) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public boolean exist(int ssid) {
		return exist(db(), BookDbHelper.TABLE_BOOKS, ssid);
	}

	@Override
	public boolean insertIfNotExist(Book book) {
		// Returns false without writing when the row exists, so an existing description is never
		// overwritten here; update does that.
		if (exist(book.ssid))
			return false;
		return db().insert(BookDbHelper.TABLE_BOOKS, null, toValues(book)) != -1;
	}

	@Override
	public boolean update(Book book) {
		// True only when a row with this ssid existed; a missing book is not inserted.
		return db().update(BookDbHelper.TABLE_BOOKS, toValues(book), "_id=?",
				new String[] { String.valueOf(book.ssid) }) > 0;
	}

	@Override
	public boolean delete(int ssid) {
		return db().delete(BookDbHelper.TABLE_BOOKS, "_id=?",
				new String[] { String.valueOf(ssid) }) > 0;
	}

	static boolean exist(SQLiteDatabase db, String table, int ssid) {
		// Selects only _id because the answer is just whether a first row exists; the table is a
		// parameter so the shelf table is checked the same way.
		Cursor c = db.query(table, new String[] { "_id" }, "_id=?",
				new String[] { String.valueOf(ssid) }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	static ContentValues toValues(Book book) {
		ContentValues v = new ContentValues();
		// The ssid goes into _id, which is the column every "_id=?" lookup in these DAOs matches.
		v.put("_id", book.ssid);
		v.put("title", book.title);
		v.put("author", book.author);
		v.put("publisher", book.publisher);
		v.put("publishdate", book.publishdate);
		v.put("subject", book.subject);
		v.put("pageNum", book.pageNum);
		v.put("startPage", book.startPage);
		v.put("bookType", book.bookType);
		v.put("bookPath", book.bookPath);
		v.put("bookProtocol", book.bookProtocol);
		v.put("cover", book.cover);
		v.put("pdzUrl", book.pdzUrl);
		return v;
	}

	/** The column's value, or null when the cursor has no such column. */
	static String getString(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 ? null : c.getString(i);
	}

	/** The column's value, or 0 when the cursor has no such column. */
	static int getInt(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 ? 0 : c.getInt(i);
	}
}
