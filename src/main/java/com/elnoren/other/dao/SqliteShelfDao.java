/*
 * Keeps the shelf table, which holds each book's classify, completed flag and orderBy time, next
 * to the descriptions in the books table. Every write changes shelf rows and then notifies the
 * shelf URI; reads come from the shelf_books view through BOOK_INFO_MAPPER. Like SqliteBookDao, it
 * opens the database through BookDbHelper with the injected Context.
 */
package com.elnoren.other.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf table of {@link BookDbHelper}. Every change is announced on
 * ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, so open shelf cursors refresh.
 */
public class SqliteShelfDao implements IShelfDao {

	/** A row of the shelf_books view: the book's information with its completed flag and classify. */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) {
			Book book = SqliteBookDao.BOOK_INFO_MAPPER.mapRow(cursor);
			book.completed = SqliteBookDao.getInt(cursor, "completed");
			book.classify = SqliteBookDao.getString(cursor, "classify");
			return book;
		}
	};

	@Inject
	private Context shelfContext;

	private SQLiteDatabase db() {
		return BookDbHelper.getInstance(shelfContext).getWritableDatabase();
	}

	@Override
	public boolean insert(Book book) {
		SQLiteDatabase db = db();
		// Both tables change in one transaction: if anything throws before
		// setTransactionSuccessful, endTransaction rolls both writes back.
		db.beginTransaction();
		try {
			ContentValues info = SqliteBookDao.toValues(book);
			// Update first and insert only when no row matched, so an existing description is
			// refreshed instead of failing on the duplicate _id.
			if (db.update(BookDbHelper.TABLE_BOOKS, info, "_id=?",
					new String[] { String.valueOf(book.ssid) }) == 0)
				db.insert(BookDbHelper.TABLE_BOOKS, null, info);
			ContentValues v = new ContentValues();
			v.put("_id", book.ssid);
			v.put("classify", book.classify);
			v.put("completed", book.completed);
			// The insert time drives the shelf order; adding a book again moves it to the front
			// because replace rewrites its row.
			v.put("orderBy", System.currentTimeMillis());
			boolean ok = db.replace(BookDbHelper.TABLE_SHELF, null, v) != -1;
			db.setTransactionSuccessful();
			return ok;
		} finally {
			db.endTransaction();
			// Runs even when the insert failed, so observers refresh either way.
			notifyChange();
		}
	}

	@Override
	public boolean isExist(int ssid) {
		return SqliteBookDao.exist(db(), BookDbHelper.TABLE_SHELF, ssid);
	}

	@Override
	public boolean isExist(String ssid) {
		return isExist(Book.toSsid(ssid));
	}

	@Override
	public boolean delete(int ssid) {
		// Only the shelf row goes; the book's description stays in the books table.
		boolean ok = db().delete(BookDbHelper.TABLE_SHELF, "_id=?",
				new String[] { String.valueOf(ssid) }) > 0;
		notifyChange();
		return ok;
	}

	@Override
	public boolean updateClassify(int ssid, String classify) {
		ContentValues v = new ContentValues();
		v.put("classify", classify);
		return update(ssid, v);
	}

	@Override
	public boolean updateCompletedFlag(int ssid) {
		// 1 is the done value of the completed flag.
		return updateCompletedFlag(ssid, 1);
	}

	@Override
	public boolean updateCompletedFlag(int ssid, int completed) {
		ContentValues v = new ContentValues();
		v.put("completed", completed);
		return update(ssid, v);
	}

	@Override
	public List<Book> getAllshelfbooks() {
		List<Book> l = new ArrayList<Book>();
		// orderBy desc puts the most recently added book first; an empty shelf gives an empty
		// list, never null.
		Cursor c = db().query(BookDbHelper.VIEW_SHELF_BOOKS, null, null, null, null, null,
				"orderBy desc");
		try {
			while (c.moveToNext())
				l.add(BOOK_INFO_MAPPER.mapRow(c));
		} finally {
			c.close();
		}
		return l;
	}

	private boolean update(int ssid, ContentValues v) {
		boolean ok = db().update(BookDbHelper.TABLE_SHELF, v, "_id=?",
				new String[] { String.valueOf(ssid) }) > 0;
		// Notifies even when no row matched.
		notifyChange();
		return ok;
	}

	private void notifyChange() {
		if (ConstantModule.ShlefProviderModel_ALL_BOOKS_URI != null)
			shelfContext.getContentResolver().notifyChange(
					ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, null);
	}
}
