/*
 * Delegates URL validation to RegexUtils.checkUrl, including its null handling.
 */
package com.gartetor.util;

public class StringHelper {

	public static boolean isValidateUrl(String url) {
		return RegexUtils.checkUrl(url);
	}
}
