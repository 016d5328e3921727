/*
 * Reads optional JSON strings; a null object, a missing key and an explicit JSON null all give
 * null.
 */
package com.android.common.utils;

import org.json.JSONObject;

public class JSONUtils {

	/**
	 * The value of key as a string, or null when it is missing or null.
	 */
	public static String getString(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}
}
