/*
 * Stores the area and school list in a local SQLite database with two tables, areas and schools,
 * linked by areaId. Reads query by id or by area and map each row to AreaInfo or SchoolInfo.
 * Writes happen only through replaceAll, which swaps the whole content in one transaction. One
 * instance per process owns the open helper.
 */
package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the area and school list that UpdateSchoolManager downloads.
 */
public class SqliteSchoolsDao {

	private static final String DB_NAME = "schools.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_AREAS = "areas";
	private static final String TABLE_SCHOOLS = "schools";

	/**
	 * There is one instance per process, so every screen and the updater share one
	 * SQLiteOpenHelper and therefore one database connection.
	 */
	private static SqliteSchoolsDao instance;

	private SQLiteOpenHelper dbHelper;

	private SqliteSchoolsDao(Context context) {
		dbHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// The schema is created on first open. The ids come from the server and serve as
				// primary keys, and schools.areaId refers to areas.id.
				db.execSQL("CREATE TABLE " + TABLE_AREAS + " (id INTEGER PRIMARY KEY, name TEXT)");
				db.execSQL("CREATE TABLE " + TABLE_SCHOOLS
						+ " (id INTEGER PRIMARY KEY, areaId INTEGER, name TEXT, domain TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized static SqliteSchoolsDao getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the helper from holding on to the first Activity that
			// asks.
			instance = new SqliteSchoolsDao(context.getApplicationContext());
		}
		return instance;
	}

	public SchoolInfo get(int schoolId) {
		// This returns null when no row has the id, as for the -1 stored before any school is
		// chosen. Callers such as LoginActivity check for that.
		SchoolInfo school = null;
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_SCHOOLS, null, "id = ?",
				new String[] { String.valueOf(schoolId) }, null, null, null);
		if (cursor.moveToFirst()) {
			school = readSchool(cursor);
		}
		cursor.close();
		return school;
	}

	public AreaInfo getArea(int areaId) {
		AreaInfo area = null;
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_AREAS, null, "id = ?",
				new String[] { String.valueOf(areaId) }, null, null, null);
		if (cursor.moveToFirst()) {
			area = readArea(cursor);
		}
		cursor.close();
		return area;
	}

	public List<AreaInfo> getAreas() {
		List<AreaInfo> areas = new ArrayList<AreaInfo>();
		// Rows are sorted by id so the area list has a stable order. An empty table gives an empty
		// list, never null.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_AREAS, null, null, null, null,
				null, "id");
		while (cursor.moveToNext()) {
			areas.add(readArea(cursor));
		}
		cursor.close();
		return areas;
	}

	public List<SchoolInfo> getSchools(int areaId) {
		List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
		// Only the schools of one area, ordered by id. An unknown area gives an empty list.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_SCHOOLS, null, "areaId = ?",
				new String[] { String.valueOf(areaId) }, null, null, "id");
		while (cursor.moveToNext()) {
			schools.add(readSchool(cursor));
		}
		cursor.close();
		return schools;
	}

	/**
	 * Replaces the whole list in one transaction.
	 */
	public synchronized void replaceAll(List<AreaInfo> areas, List<SchoolInfo> schools) {
		// Both deletes and all inserts share one transaction. Readers see either the old list or
		// the new one, and an exception rolls everything back to the old list.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The old content is removed first, so an id missing from the new list disappears
			// locally. Empty input lists leave both tables empty.
			db.delete(TABLE_AREAS, null, null);
			db.delete(TABLE_SCHOOLS, null, null);
			for (AreaInfo area : areas) {
				ContentValues values = new ContentValues();
				values.put("id", area.getId());
				values.put("name", area.getName());
				// insert reports a conflict by returning -1 rather than throwing. A duplicate id
				// keeps the first row, and the transaction still commits.
				db.insert(TABLE_AREAS, null, values);
			}
			for (SchoolInfo school : schools) {
				ContentValues values = new ContentValues();
				values.put("id", school.getId());
				values.put("areaId", school.getAreaId());
				values.put("name", school.getName());
				values.put("domain", school.getDomain());
				db.insert(TABLE_SCHOOLS, null, values);
			}
			// Without this mark, endTransaction rolls back, which is what happens when anything
			// above throws.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private AreaInfo readArea(Cursor cursor) {
		AreaInfo area = new AreaInfo();
		// Columns are found by name rather than position, so the mapping does not depend on the
		// column order in the CREATE statement.
		area.setId(cursor.getInt(cursor.getColumnIndex("id")));
		area.setName(cursor.getString(cursor.getColumnIndex("name")));
		return area;
	}

	private SchoolInfo readSchool(Cursor cursor) {
		SchoolInfo school = new SchoolInfo();
		school.setId(cursor.getInt(cursor.getColumnIndex("id")));
		school.setAreaId(cursor.getInt(cursor.getColumnIndex("areaId")));
		school.setName(cursor.getString(cursor.getColumnIndex("name")));
		school.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
		return school;
	}
}
