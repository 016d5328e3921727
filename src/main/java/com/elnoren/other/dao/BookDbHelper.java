/*
 * Creates and opens the shelf SQLite database through one helper for the whole process.
 * getInstance builds the helper lazily on the application context. onCreate builds every table and
 * the view on the first open, and onUpgrade holds no steps.
 */
package com.elnoren.other.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The shelf database, shared by the DAOs and the shelf content provider.
 * <ul>
 * <li>books: book information, _id is the ssid</li>
 * <li>shelf: the books on the shelf (_id = ssid, classify uuid, completed, orderBy)</li>
 * <li>shelf_books: view of shelf joined with books, as the shelf list reads it</li>
 * <li>classify: the shelf categories (uuid, name)</li>
 * <li>recent: the recently read books (_id = ssid, page, source, readTime)</li>
 * </ul>
 */
public class BookDbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "shelf.db";
	public static final int DB_VERSION = 1;

	public static final String TABLE_BOOKS = "books";
	public static final String TABLE_SHELF = "shelf";
	public static final String VIEW_SHELF_BOOKS = "shelf_books";
	public static final String TABLE_CLASSIFY = "classify";
	public static final String TABLE_RECENT = "recent";

	private static BookDbHelper instance;

	public static synchronized BookDbHelper getInstance(Context context) {
		// The application context keeps the singleton from holding an activity alive, and
		// synchronized stops two first callers from building two helpers.
		if (instance == null)
			instance = new BookDbHelper(context.getApplicationContext());
		return instance;
	}

	private BookDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id holds the ssid as an INTEGER PRIMARY KEY, so it aliases SQLite's rowid and there is
		// one row per book; the numeric columns default to 0.
		db.execSQL("CREATE TABLE " + TABLE_BOOKS + " (_id INTEGER PRIMARY KEY, title TEXT, author TEXT,"
				+ " publisher TEXT, publishdate TEXT, subject TEXT, pageNum INTEGER DEFAULT 0,"
				+ " startPage INTEGER DEFAULT 0, bookType INTEGER DEFAULT 0, bookPath TEXT,"
				+ " bookProtocol TEXT, cover TEXT, pdzUrl TEXT)");
		// classify holds a category uuid as text; no foreign keys are declared, so deleting from
		// books or classify leaves shelf rows untouched.
		db.execSQL("CREATE TABLE " + TABLE_SHELF + " (_id INTEGER PRIMARY KEY, classify TEXT,"
				+ " completed INTEGER DEFAULT 0, orderBy INTEGER)");
		// The LEFT JOIN keeps shelf rows whose books row is missing, with null book columns; _id
		// is there for Android cursor adapters, and ssid repeats it under a plain name.
		db.execSQL("CREATE VIEW " + VIEW_SHELF_BOOKS + " AS SELECT s._id AS _id, s._id AS ssid,"
				+ " s.classify AS classify, s.completed AS completed, s.orderBy AS orderBy,"
				+ " b.title AS title, b.author AS author, b.publisher AS publisher,"
				+ " b.publishdate AS publishdate, b.subject AS subject, b.pageNum AS pageNum,"
				+ " b.startPage AS startPage, b.bookType AS bookType, b.bookPath AS bookPath,"
				+ " b.bookProtocol AS bookProtocol, b.cover AS cover, b.pdzUrl AS pdzUrl"
				+ " FROM " + TABLE_SHELF + " s LEFT JOIN " + TABLE_BOOKS + " b ON b._id = s._id");
		// The UNIQUE name makes a second insert of the same name fail at the database level.
		db.execSQL("CREATE TABLE " + TABLE_CLASSIFY + " (uuid TEXT PRIMARY KEY, name TEXT UNIQUE)");
		// The _id primary key allows only one recent row per book.
		db.execSQL("CREATE TABLE " + TABLE_RECENT + " (_id INTEGER PRIMARY KEY, pageType INTEGER DEFAULT 0,"
				+ " pageNo INTEGER DEFAULT 0, pageNum INTEGER DEFAULT 0, fromType INTEGER DEFAULT 0,"
				+ " extInfo TEXT, readTime INTEGER)");
	}

	/**
	 * Runs only when DB_VERSION is raised above the version of an installed database; with no
	 * statements here, such a change alters no tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
