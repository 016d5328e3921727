/*
 * Serves read-only cursors over the books table and the shelf view that BookDbHelper provides.
 * query maps the URI through the static matcher to a table or view, adds an _id condition for the
 * single-item forms, applies the caller's projection, selection and sort, and registers each
 * cursor on ALL_BOOKS_URI. getType answers for the same codes, and the write methods always throw.
 */
package com.zenrolio.bookshelf.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.elnoren.other.dao.BookDbHelper;
import com.elnoren.other.util.ConstantModule;

/**
 * Read access to the shelf database under the authority ConstantModule.provider_package_name
 * (com.zenrolio.dao), at the ConstantModule.*_URI paths: books, book/#, bookpath (the book
 * information) and shelf/books, shelf/book/#, shelf/simple/books, shelf/simple/book/# (the shelf
 * with its books' information). The DAOs write the database and announce each shelf change on
 * ALL_BOOKS_URI.
 */
public class ShlefProviderModel extends ContentProvider {
	public static final String AUTHORITY = ConstantModule.provider_package_name;
	/**
	 * Every cursor is registered on this one URI, whatever URI it was asked for, so a single
	 * change notification here refreshes book and shelf lists alike.
	 */
	public static final Uri ALL_BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/shelf/books");

	private static final int BOOKS = 1;
	private static final int BOOK_BY_ID = 2;
	private static final int BOOK_BY_PATH = 3;
	private static final int SHELF_BOOKS = 4;
	private static final int SHELF_BOOK_BY_ID = 5;

	/**
	 * URIs not added below match as NO_MATCH, which query turns into an IllegalArgumentException
	 * and getType into null.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, "books", BOOKS);
		matcher.addURI(AUTHORITY, "book/#", BOOK_BY_ID);
		matcher.addURI(AUTHORITY, "bookpath", BOOK_BY_PATH);
		matcher.addURI(AUTHORITY, "shelf/books", SHELF_BOOKS);
		// The simple forms share the codes of the full ones, so they read the same view with the
		// same columns unless a projection narrows them.
		matcher.addURI(AUTHORITY, "shelf/simple/books", SHELF_BOOKS);
		matcher.addURI(AUTHORITY, "shelf/book/#", SHELF_BOOK_BY_ID);
		matcher.addURI(AUTHORITY, "shelf/simple/book/#", SHELF_BOOK_BY_ID);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (matcher.match(uri)) {
			case BOOKS :
			// bookpath adds no condition of its own, so the caller's selection does all the
			// narrowing; without one, every book row comes back.
			case BOOK_BY_PATH :
				qb.setTables(BookDbHelper.TABLE_BOOKS);
				break;
			case BOOK_BY_ID :
				qb.setTables(BookDbHelper.TABLE_BOOKS);
				// appendWhere is joined to the caller's selection with AND, so "book/7" with
				// "title LIKE ?" returns row 7 only if its title matches; the # pattern has
				// already made the last segment numeric for parseId.
				qb.appendWhere("_id=" + ContentUris.parseId(uri));
				break;
			case SHELF_BOOKS :
				qb.setTables(BookDbHelper.VIEW_SHELF_BOOKS);
				break;
			case SHELF_BOOK_BY_ID :
				qb.setTables(BookDbHelper.VIEW_SHELF_BOOKS);
				qb.appendWhere("_id=" + ContentUris.parseId(uri));
				break;
			default :
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = qb.query(BookDbHelper.getInstance(getContext()).getReadableDatabase(), projection,
				selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ALL_BOOKS_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
			case BOOK_BY_ID :
			case SHELF_BOOK_BY_ID :
				return "vnd.android.cursor.item/vnd." + AUTHORITY + ".book";
			case BOOKS :
			case BOOK_BY_PATH :
			case SHELF_BOOKS :
				return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".book";
			default :
				return null;
		}
	}

	/** The DAOs write the database; the provider is read only. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only: " + uri);
	}
}
