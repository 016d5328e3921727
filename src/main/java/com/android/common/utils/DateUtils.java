/*
 * Formats millisecond times as date-and-minute text in the default time zone; note times of zero
 * or less become an empty string.
 */
package com.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm".
	 */
	public static String getDateStr(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * The last change of a note, or "" for a note never saved (time 0).
	 */
	public static String getDateForNoteStr(long time) {
		if (time <= 0) {
			return "";
		}
		return getDateStr(time);
	}
}
