/*
 * Stores schools in a one-table SQLite database, nb_schools.db, through an SQLiteOpenHelper that
 * creates the table on first open. get and getAll read rows back into SchoolInfo objects through
 * readSchool, insert writes one school with replace, and deleteAll empties the table. The helper
 * opens the database lazily on the first call, and close releases it.
 */
package com.zenrolio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrolio.document.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the school list that SelectSchoolActivity downloads, so that the login finds the
 * saved school without the network.
 */
public class SqliteSchoolsDao {
	private static final String DB_NAME = "nb_schools.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "schools";

	private SQLiteOpenHelper dbHelper;

	public SqliteSchoolsDao(Context context) {
		dbHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// id INTEGER PRIMARY KEY makes id the table's rowid, so a second insert with the
				// same id conflicts and replace overwrites it.
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT,"
						+ " logo TEXT, opacUrl TEXT, domain TEXT)");
			}

			// Empty, so raising DB_VERSION alone would run this and keep the old table as it is.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The school of that id, or null. */
	public SchoolInfo get(int schoolId) {
		SchoolInfo school = null;
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, "id = ?",
				new String[] { String.valueOf(schoolId) }, null, null, null);
		// id is the key, so there is at most one row; an unknown id leaves school null.
		if (cursor.moveToFirst()) {
			school = readSchool(cursor);
		}
		cursor.close();
		return school;
	}

	/** All schools in the order they were inserted. */
	public List<SchoolInfo> getAll() {
		List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null,
				null, "rowid");
		while (cursor.moveToNext()) {
			schools.add(readSchool(cursor));
		}
		cursor.close();
		return schools;
	}

	/** Adds the school, replacing a row of the same id. */
	public void insert(SchoolInfo school) {
		ContentValues values = new ContentValues();
		values.put("id", school.getId());
		values.put("name", school.getName());
		values.put("logo", school.getLogo());
		values.put("opacUrl", school.getOpacUrl());
		values.put("domain", school.getDomain());
		// replace removes a row with the same id before inserting, so a school is never stored
		// twice.
		dbHelper.getWritableDatabase().replace(TABLE, null, values);
	}

	public void deleteAll() {
		// A delete with no where clause removes every row but keeps the table.
		dbHelper.getWritableDatabase().delete(TABLE, null, null);
	}

	public void close() {
		dbHelper.close();
	}

	private SchoolInfo readSchool(Cursor cursor) {
		SchoolInfo school = new SchoolInfo();
		// Columns are looked up by name, so the column order in CREATE TABLE does not matter here.
		school.setId(cursor.getInt(cursor.getColumnIndex("id")));
		school.setName(cursor.getString(cursor.getColumnIndex("name")));
		school.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
		school.setOpacUrl(cursor.getString(cursor.getColumnIndex("opacUrl")));
		school.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
		return school;
	}
}
