/*
 * Checks URLs, eleven-digit numbers starting with 1 and e-mail addresses, and pulls an ISBN out of
 * free text, all with precompiled patterns. Every method treats null as no match.
 */
package com.gartetor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
	private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s]+$", Pattern.CASE_INSENSITIVE);
	private static final Pattern ISBN = Pattern.compile("(97[89]\\d{10}|\\d{9}[\\dXx])");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean checkUrl(String s) {
		return s != null && URL.matcher(s.trim()).matches();
	}

	/**
	 * The ISBN-13 or ISBN-10 in s, hyphens and spaces left out, or null when it holds none.
	 */
	public static String getISBN(String s) {
		if (s == null)
			return null;
		// Uses find rather than matches, so the ISBN may sit inside other text. "ISBN
		// 978-7-111-12345-6" becomes "ISBN9787111123456" and yields 9787111123456. Check digits
		// are not verified.
		Matcher m = ISBN.matcher(s.replaceAll("[-\\s]", ""));
		return m.find() ? m.group(1) : null;
	}

	public static boolean checkPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean checkEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
