/*
 * Adds a 32-digit name for the inherited strToMd5, to which it only delegates.
 */
package com.zenrolio.util;

public class Md5Util extends com.zenrolio.bookshelf.util.Md5Util {

	/** The MD5 of s (UTF-8) as 32 lower-case hex digits, as strToMd5 gives it. */
	public static String strToMd5_32(String s) {
		return strToMd5(s);
	}
}
