/*
 * Stores shelf categories as uuid and name rows in the classify table, fetching BookDbHelper's
 * writable database in every method. insertIfNotExist looks a name up before inserting and
 * generates the uuid itself. delete touches the shelf table before the classify table.
 */
package com.zenrolio.bookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.other.dao.BookDbHelper;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.document.Classify;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The shelf categories in the classify table. Deleting one moves its books back to no classify.
 */
public class ClassifyDao implements IClassifyDao {

	@Inject
	private Context context;

	private SQLiteDatabase db() {
		return BookDbHelper.getInstance(context).getWritableDatabase();
	}

	@Override
	public Classify get(String uuid) {
		// Returns null when no row has that uuid; the cursor is closed in finally on every path.
		Cursor c = db().query(BookDbHelper.TABLE_CLASSIFY, new String[] { "uuid", "name" }, "uuid=?",
				new String[] { uuid }, null, null, null);
		try {
			return c.moveToFirst() ? new Classify(c.getString(0), c.getString(1)) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public List<Classify> getCatalogs() {
		List<Classify> l = new ArrayList<Classify>();
		// Sorted by rowid, giving the same order on every call.
		Cursor c = db().query(BookDbHelper.TABLE_CLASSIFY, new String[] { "uuid", "name" }, null, null,
				null, null, "rowid");
		try {
			while (c.moveToNext())
				l.add(new Classify(c.getString(0), c.getString(1)));
		} finally {
			c.close();
		}
		return l;
	}

	@Override
	public boolean insertIfNotExist(Classify classify) {
		// Existence is decided by name, not by uuid. Inserting a second "Novels" returns false and
		// leaves classify.uuid untouched.
		Cursor c = db().query(BookDbHelper.TABLE_CLASSIFY, new String[] { "uuid" }, "name=?",
				new String[] { classify.name }, null, null, null);
		try {
			if (c.moveToFirst())
				return false;
		} finally {
			c.close();
		}
		// A new random uuid is written into the caller's object before the insert, so the caller
		// can read it afterwards; it is set even if the insert then fails.
		classify.uuid = UUID.randomUUID().toString();
		ContentValues v = new ContentValues();
		v.put("uuid", classify.uuid);
		v.put("name", classify.name);
		// insert returns -1 on failure, which gives false.
		return db().insert(BookDbHelper.TABLE_CLASSIFY, null, v) != -1;
	}

	@Override
	public boolean update(String uuid, String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		try {
			// Also returns false when no row has that uuid.
			return db().update(BookDbHelper.TABLE_CLASSIFY, v, "uuid=?", new String[] { uuid }) > 0;
		} catch (android.database.SQLException e) {
			// another classify has that name
			return false;
		}
	}

	@Override
	public boolean delete(String uuid) {
		SQLiteDatabase db = db();
		ContentValues v = new ContentValues();
		v.putNull("classify");
		// The books are cleared first, so no shelf row is left pointing at a removed uuid. The
		// return value reflects only the classify delete.
		db.update(BookDbHelper.TABLE_SHELF, v, "classify=?", new String[] { uuid });
		return db.delete(BookDbHelper.TABLE_CLASSIFY, "uuid=?", new String[] { uuid }) > 0;
	}
}
