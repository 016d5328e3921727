/*
 * Lazily creates one instance over the application context. It then reads user data through
 * SaveLoginInfo, and favourites through a SharedPreferences file chosen again on each call.
 */
package com.gartetor.scholarship;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.BaseRoboApplication;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.school.SaveLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scholarship module's access to the signed-in user and to the user's favourite resources.
 * Favourites are kept per user in a preferences file, each under its news id as a JSON object
 * of title, detailUrl and resourceType.
 */
public class ScholarshipManager {
	private static final String FAVORITE_FILE = "scholarship_favorite";
	private static ScholarshipManager instance;
	private Context context;

	private ScholarshipManager(Context context) {
		this.context = context;
	}

	public static synchronized ScholarshipManager getInstance() {
		if (instance == null) {
			// Needs BaseRoboApplication to exist already; the context is taken once and kept.
			instance = new ScholarshipManager(BaseRoboApplication.getInstance().getContext());
		}
		return instance;
	}

	/**
	 * Checks only whether the key is present; the stored JSON is not read.
	 */
	public boolean isInFavorite(String newsId) {
		return getFavorites().contains(newsId);
	}

	public void add2Favorite(RssFavoriteInfo info) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("title", info.getTitle());
			jo.put("detailUrl", info.getDetailUrl());
			jo.put("resourceType", info.getResourceType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A second add for the same news id overwrites the first, and commit writes synchronously
		// before returning.
		getFavorites().edit().putString(info.getNewsId(), jo.toString()).commit();
	}

	public void deleteFromFavorite(RssFavoriteInfo info) {
		if (info != null) {
			getFavorites().edit().remove(info.getNewsId()).commit();
		}
	}

	/** The user name the book reader's path requests are made for. */
	public String getUsername4BookReader() {
		return SaveLoginInfo.getUsername(context);
	}

	/** The signed-in user's school, the unit id of the journal requests. */
	public int getSchoolId() {
		return SaveLoginInfo.getSchoolId(context);
	}

	private SharedPreferences getFavorites() {
		// The file is chosen by the current username on every call, so favourites follow a user
		// switch without a new instance. User reader uses scholarship_favorite_reader, and a null
		// username gives scholarship_favorite_null.
		return context.getSharedPreferences(FAVORITE_FILE + "_" + SaveLoginInfo.getUsername(context),
				Context.MODE_PRIVATE);
	}
}
