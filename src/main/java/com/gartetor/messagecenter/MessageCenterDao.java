/*
 * Caches message lists and bodies in one SQLite database that all instances share through a static
 * helper. Profiles live in message_profile, keyed by message id and uid together, so each user
 * keeps an own copy of a message with its own unread and invaild values. Bodies live in
 * message_body, keyed by msgId alone. toValues and toMessageProfile map a profile to and from a
 * row by column name, so both must stay in step with the CREATE TABLE text.
 */
package com.gartetor.messagecenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the message lists (per category and user) and the loaded message contents, so that a
 * list shows at once and a message opens again without the network.
 */
public class MessageCenterDao {

	private static final String DB_NAME = "message_center.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_PROFILE = "message_profile";
	private static final String TABLE_BODY = "message_body";

	/**
	 * Static, so every DAO instance uses one helper and its one database. It is built from the
	 * application context, so it outlives any activity.
	 */
	private static DbHelper dbHelper;

	public MessageCenterDao(Context context) {
		// The class lock makes concurrent first constructions create only one helper.
		synchronized (MessageCenterDao.class) {
			if (dbHelper == null) {
				dbHelper = new DbHelper(context.getApplicationContext());
			}
		}
	}

	/**
	 * The messages of a category for the user, newest first.
	 */
	public List<MessageProfile> findAllMessageProfile(int cataId, String uid) {
		List<MessageProfile> list = new ArrayList<MessageProfile>();
		// Rows must match cataid and uid exactly; sorting by sendtime descending puts the latest
		// sent first.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_PROFILE, null, "cataid = ? AND uid = ?",
				new String[] { String.valueOf(cataId), uid }, null, null, "sendtime DESC");
		try {
			while (cursor.moveToNext()) {
				list.add(toMessageProfile(cursor));
			}
		} finally {
			// Closing in finally frees the cursor even if a row fails to map.
			cursor.close();
		}
		return list;
	}

	public MessageProfile findMessageProfileById(int id, String uid) {
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_PROFILE, null, "id = ? AND uid = ?",
				new String[] { String.valueOf(id), uid }, null, null, null);
		try {
			return cursor.moveToFirst() ? toMessageProfile(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public void insertMessageProfile(MessageProfile profile) {
		// Adds a new row only. Because (id, uid) is the primary key, Android's insert returns -1
		// instead of overwriting when the row already exists, so an existing message must go
		// through updateMessageProfile.
		dbHelper.getWritableDatabase().insert(TABLE_PROFILE, null, toValues(profile));
	}

	public void updateMessageProfile(MessageProfile profile) {
		// Rewrites every stored column of the row matching the profile's own id and uid; nothing
		// changes if that row was never inserted.
		dbHelper.getWritableDatabase().update(TABLE_PROFILE, toValues(profile), "id = ? AND uid = ?",
				new String[] { String.valueOf(profile.getId()), profile.getUid() });
	}

	public MessageBody findMessageBodyById(int msgId) {
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_BODY, null, "msgId = ?",
				new String[] { String.valueOf(msgId) }, null, null, null);
		try {
			// With no cached body for msgId, the result is null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			MessageBody body = new MessageBody();
			body.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
			body.setCateId(cursor.getInt(cursor.getColumnIndex("cateId")));
			body.setTypeId(cursor.getInt(cursor.getColumnIndex("typeId")));
			body.setBody(cursor.getString(cursor.getColumnIndex("body")));
			return body;
		} finally {
			cursor.close();
		}
	}

	public void insertMessageBody(MessageBody body) {
		ContentValues values = new ContentValues();
		values.put("msgId", body.getMsgId());
		values.put("cateId", body.getCateId());
		values.put("typeId", body.getTypeId());
		values.put("body", body.getBody());
		// replace inserts, or overwrites on the msgId key, so saving a body twice keeps only the
		// latest one.
		dbHelper.getWritableDatabase().replace(TABLE_BODY, null, values);
	}

	/**
	 * Stores every column except category and totalCount, which exist only in memory.
	 */
	private ContentValues toValues(MessageProfile profile) {
		ContentValues values = new ContentValues();
		values.put("id", profile.getId());
		values.put("uid", profile.getUid());
		values.put("cataid", profile.getCataid());
		values.put("typeid", profile.getTypeid());
		values.put("typename", profile.getTypename());
		values.put("title", profile.getTitle());
		values.put("sender", profile.getSender());
		values.put("sendername", profile.getSendername());
		values.put("sendtime", profile.getSendtime());
		values.put("endtime", profile.getEndtime());
		values.put("updatetime", profile.getUpdatetime());
		values.put("description", profile.getDescription());
		values.put("body", profile.getBody());
		values.put("logoimg", profile.getLogoimg());
		values.put("invaild", profile.getInvaild());
		values.put("unread", profile.getUnread());
		return values;
	}

	/**
	 * Reads each column by name; a profile read back has a null category and a totalCount of 0.
	 */
	private MessageProfile toMessageProfile(Cursor cursor) {
		MessageProfile profile = new MessageProfile();
		profile.setId(cursor.getInt(cursor.getColumnIndex("id")));
		profile.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		profile.setCataid(cursor.getInt(cursor.getColumnIndex("cataid")));
		profile.setTypeid(cursor.getInt(cursor.getColumnIndex("typeid")));
		profile.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
		profile.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		profile.setSender(cursor.getString(cursor.getColumnIndex("sender")));
		profile.setSendername(cursor.getString(cursor.getColumnIndex("sendername")));
		profile.setSendtime(cursor.getLong(cursor.getColumnIndex("sendtime")));
		profile.setEndtime(cursor.getLong(cursor.getColumnIndex("endtime")));
		profile.setUpdatetime(cursor.getLong(cursor.getColumnIndex("updatetime")));
		profile.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		profile.setBody(cursor.getString(cursor.getColumnIndex("body")));
		profile.setLogoimg(cursor.getString(cursor.getColumnIndex("logoimg")));
		profile.setInvaild(cursor.getInt(cursor.getColumnIndex("invaild")));
		profile.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
		return profile;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The profile table's column names are lower case (cataid, typeid), while the body
			// table uses cateId and typeId; the queries above spell each one exactly.
			db.execSQL("CREATE TABLE " + TABLE_PROFILE + " (id INTEGER, uid TEXT, cataid INTEGER, typeid INTEGER,"
					+ " typename TEXT, title TEXT, sender TEXT, sendername TEXT, sendtime INTEGER, endtime INTEGER,"
					+ " updatetime INTEGER, description TEXT, body TEXT, logoimg TEXT, invaild INTEGER,"
					+ " unread INTEGER, PRIMARY KEY (id, uid))");
			db.execSQL("CREATE TABLE " + TABLE_BODY
					+ " (msgId INTEGER PRIMARY KEY, cateId INTEGER, typeId INTEGER, body TEXT)");
		}

		/**
		 * Runs only when DB_VERSION rises above the stored version. It changes nothing, so
		 * existing tables keep the columns onCreate made.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
