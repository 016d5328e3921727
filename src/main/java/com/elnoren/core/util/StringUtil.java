/*
 * Small string helpers that prefer fallbacks to exceptions: parseInt yields a default and match
 * yields null.
 */
package com.elnoren.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	/**
	 * Returns the decimal value of s, or def when s is null or not a number.
	 */
	public static int parseInt(String s, int def) {
		if (s == null)
			return def;
		try {
			// Surrounding spaces are trimmed first: " 42 " gives 42, while "4.2" or "" gives def.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Finds regex in s; returns the whole match at [0] and each group after it, or null when
	 * nothing matches.
	 */
	public static String[] match(String s, String regex) {
		if (s == null)
			return null;
		Matcher m = Pattern.compile(regex).matcher(s);
		if (!m.find())
			return null;
		// Index 0 holds the whole match: for "ab12" with "([a-z]+)(\d+)" the result is {"ab12",
		// "ab", "12"}.
		String[] groups = new String[m.groupCount() + 1];
		for (int i = 0; i < groups.length; i++)
			groups[i] = m.group(i);
		return groups;
	}

	public static String format(String format, Object... args) {
		// Uses the default locale, so number formatting follows the device.
		return String.format(format, args);
	}

	/**
	 * Splits s at each occurrence of the literal separator.
	 */
	public static String[] split(String s, String separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		// Unlike String.split, the separator is literal and empty parts are kept: "a,,b," with ","
		// gives {"a", "", "b", ""}.
		while ((index = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, index));
			start = index + separator.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
