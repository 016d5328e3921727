/*
 * Reads and writes home list rows in the collections table and maps each row to and from
 * RssCollectionsInfo. A row is addressed by siteId, schoolId and owner together. Guests use the
 * fixed owner in GUEST, so the same queries serve signed-in users and guests. Writes are
 * synchronized on the singleton; reads are not.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gartetor.document.RssCollectionsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list entries of each school and owner; a guest's entries are kept under the owner
 * "guest".
 */
public class SqliteCollectionsDao {

	private static final String GUEST = "guest";

	private static SqliteCollectionsDao instance;

	private DbHelper dbHelper;

	private SqliteCollectionsDao(Context context) {
		dbHelper = DbHelper.getInstance(context);
	}

	public synchronized static SqliteCollectionsDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteCollectionsDao(context);
		}
		return instance;
	}

	public List<RssCollectionsInfo> getGuestCollectionsByType(int[] types, int schoolId) {
		return getByTypeAndOwner(types, schoolId, GUEST);
	}

	/**
	 * @return the entries of any of the types, in list order
	 */
	public List<RssCollectionsInfo> getByTypeAndOwner(int[] types, int schoolId, String owner) {
		// One placeholder is added per type so every value is bound as an argument; for types {0,
		// 10} and schoolId 5 the selection ends in "type IN (?, ?)" with args ["5", owner, "0",
		// "10"].
		StringBuilder selection = new StringBuilder("schoolId = ? AND owner = ? AND type IN (");
		// Slots 0 and 1 hold schoolId and owner, so the type values start at index 2.
		String[] args = new String[types.length + 2];
		args[0] = String.valueOf(schoolId);
		args[1] = owner;
		for (int i = 0; i < types.length; i++) {
			selection.append(i == 0 ? "?" : ", ?");
			args[i + 2] = String.valueOf(types[i]);
		}
		selection.append(")");
		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		// A null column list selects every column, and the rows come back sorted by orderNum
		// ascending.
		Cursor cursor = dbHelper.getReadableDatabase().query(DbHelper.TABLE_COLLECTIONS, null,
				selection.toString(), args, null, null, "orderNum");
		while (cursor.moveToNext()) {
			RssCollectionsInfo c = new RssCollectionsInfo();
			// Columns are looked up by name, so the column order in DbHelper.onCreate does not
			// matter here.
			c.setSiteId(cursor.getString(cursor.getColumnIndex("siteId")));
			c.setName(cursor.getString(cursor.getColumnIndex("name")));
			c.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			c.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
			c.setType(cursor.getInt(cursor.getColumnIndex("type")));
			c.setFocus(cursor.getInt(cursor.getColumnIndex("focus")));
			c.setOrder(cursor.getInt(cursor.getColumnIndex("orderNum")));
			c.setSchoolId(cursor.getInt(cursor.getColumnIndex("schoolId")));
			c.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
			list.add(c);
		}
		cursor.close();
		return list;
	}

	/**
	 * This is a plain insert into a table with no key, so inserting an entry that already exists
	 * adds a second row with the same siteId, schoolId and owner.
	 */
	public synchronized void insert(RssCollectionsInfo c) {
		dbHelper.getWritableDatabase().insert(DbHelper.TABLE_COLLECTIONS, null, toValues(c));
	}

	/**
	 * Replaces the entry oldInfo with newInfo.
	 */
	public synchronized void update(RssCollectionsInfo oldInfo, RssCollectionsInfo newInfo) {
		// The old entry's siteId, schoolId and owner select the rows. Every column, including
		// those three, is then overwritten from newInfo, so an update can also move an entry to
		// another school or owner.
		dbHelper.getWritableDatabase().update(DbHelper.TABLE_COLLECTIONS, toValues(newInfo),
				"siteId = ? AND schoolId = ? AND owner = ?",
				new String[] { oldInfo.getSiteId(), String.valueOf(oldInfo.getSchoolId()), oldInfo.getOwner() });
	}

	public synchronized void delete(String siteId, int schoolId, String owner) {
		// Removes every row that matches all three values, duplicates included.
		dbHelper.getWritableDatabase().delete(DbHelper.TABLE_COLLECTIONS,
				"siteId = ? AND schoolId = ? AND owner = ?",
				new String[] { siteId, String.valueOf(schoolId), owner });
	}

	/**
	 * Shared by insert and update so both write the same nine columns; the order field is stored
	 * in the orderNum column.
	 */
	private ContentValues toValues(RssCollectionsInfo c) {
		ContentValues values = new ContentValues();
		values.put("siteId", c.getSiteId());
		values.put("name", c.getName());
		values.put("url", c.getUrl());
		values.put("logo", c.getLogo());
		values.put("type", c.getType());
		values.put("focus", c.getFocus());
		values.put("orderNum", c.getOrder());
		values.put("schoolId", c.getSchoolId());
		values.put("owner", c.getOwner());
		return values;
	}
}
