/*
 * Refreshes the local area and school tables from the server on a background thread. The stored
 * version string is sent with the request. The JSON answer is parsed into area and school lists
 * plus a new version, and the tables are replaced only when that version differs from the stored
 * one. One instance per process holds the application context and the current worker thread.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the local area and school list up to date: asks the server with the stored list version
 * and, when the server answers with another version, replaces the local list and stores that
 * version.
 */
public class UpdateSchoolManager {

	private static final String TAG = UpdateSchoolManager.class.getSimpleName();

	/**
	 * The application context is kept rather than the caller's, so the singleton does not hold on
	 * to an Activity.
	 */
	private static UpdateSchoolManager instance;

	private Context context;
	private Thread updateThread;

	private UpdateSchoolManager(Context context) {
		this.context = context;
	}

	public synchronized static UpdateSchoolManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateSchoolManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Starts the update on a worker thread, unless one is still running.
	 */
	public synchronized void update() {
		// Synchronizing together with this isAlive check keeps at most one download running. A
		// call made while one runs is dropped, not queued.
		if (updateThread != null && updateThread.isAlive()) {
			return;
		}
		updateThread = new Thread() {
			@Override
			public void run() {
				// The stored version goes into the request URL, URL-encoded, so the server can
				// tell which list the client has.
				String oldVersion = SaveLoginInfo.getVersionCode(context);
				String json = NetUtil.getString(String.format(WebInterfaces.URL_UPDATE_SCHOOL,
						NetUtil.encodeParamter(oldVersion)));
				List<AreaInfo> areas = new ArrayList<AreaInfo>();
				List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
				// The parser fills both lists in place and returns the new version. Null means
				// there is nothing to store.
				String newVersion = JsonParser.getAreasAndSchools(json, areas, schools);
				// The version is saved only after replaceAll returns. If the replace throws, the
				// old version stays, and the next update asks again.
				if (newVersion != null && !newVersion.equals(oldVersion)) {
					SqliteSchoolsDao.getInstance(context).replaceAll(areas, schools);
					SaveLoginInfo.saveVersionCode(context, newVersion);
					L.i(TAG, "school list updated to version " + newVersion);
				}
			}
		};
		updateThread.start();
	}
}
