/*
 * Wraps the shelf's MD5 routine and derives int book ids from the absolute value of a URL's String
 * hash. The two-argument form hashes the cover URL and the file URL joined together.
 */
package com.elnoren.util;

/**
 * MD5 digests and ids made from a book's address.
 */
public class Md5Util {

	/** The MD5 of s as 32 lower-case hex digits. */
	public static String strToMd5(String s) {
		return com.zenrolio.bookshelf.util.Md5Util.strToMd5(s);
	}

	/**
	 * A positive ssid for a book that has none, made from its URL (as the shelf makes ids from
	 * file paths).
	 */
	public static int buildSsidByUrl(String url) {
		return Math.abs(url.hashCode());
	}

	/** The same, for a book known by its cover and file addresses together. */
	public static int buildSsidByUrl(String coverUrl, String url) {
		return buildSsidByUrl(coverUrl + url);
	}
}
