/*
 * Loads each listed class by name and, through reflection, sets to null every static field whose
 * type is exactly that class or a SQLiteOpenHelper subtype, then clears SchoolHolder's current
 * school.
 */
package com.zenrolio;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives every test a new Application but keeps the classes loaded, so a singleton
 * would keep the previous test's context and database (also a database helper held in a static
 * field). Each test starts by clearing them.
 */
public class Singletons {
	/**
	 * Every name must be loadable; otherwise Class.forName throws ClassNotFoundException and reset
	 * fails the test's setUp.
	 */
	private static final String[] CLASSES = {
		"com.gartetor.school.UpdateSchoolManager",
		"com.gartetor.school.LoginHelper",
		"com.gartetor.school.dao.SqliteSchoolsDao",
		"com.gartetor.dao.DbHelper",
		"com.gartetor.dao.SqliteScannedRecordsDao",
		"com.gartetor.dao.SqliteLibraryLoginInfoDao",
		"com.gartetor.dao.SqliteBookDownloadAssistDao",
		"com.gartetor.dao.SqliteRssActionHistoryDao",
		"com.gartetor.dao.SqliteCollectionsDao",
		"com.gartetor.scholarship.ScholarshipManager",
		"com.gartetor.imagecache.ImageManager",
		"com.gartetor.statistics.StatisticsManager",
		"com.elnoren.other.dao.BookDbHelper",
		"com.elnoren.download.util.DownloadingXmlParser",
		"com.baidu.push.PushMessageManager",
		"com.gartetor.messagecenter.MessageCenterDao",
	};

	public static void reset() throws Exception {
		for (String name : CLASSES) {
			Class<?> type = Class.forName(name);
			for (Field field : type.getDeclaredFields()) {
				// Only a field typed as the class itself counts as a singleton, so an instance
				// held under an interface or superclass type stays.
				if (Modifier.isStatic(field.getModifiers()) && (field.getType() == type
						|| android.database.sqlite.SQLiteOpenHelper.class.isAssignableFrom(field.getType()))) {
					field.setAccessible(true);
					// The target is null because the fields are static; a static final field would
					// make set throw IllegalAccessException.
					field.set(null, null);
				}
			}
		}
		// the older tab UI's school of the last login
		com.zenrolio.logic.SchoolHolder.setCurrentSchool(null);
	}
}
