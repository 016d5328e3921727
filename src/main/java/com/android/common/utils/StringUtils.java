/*
 * Null-tolerant string helpers: an emptiness test, and the removal of leading and trailing runs of
 * CR and LF.
 */
package com.android.common.utils;

public class StringUtils {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Removes the line breaks at the start and end of the text.
	 */
	public static String trimNewLine(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("^[\\r\\n]+|[\\r\\n]+$", "");
	}
}
