/*
 * Maps each character to an initial by encoding it in GB2312 and finding the range of
 * GB_BOUNDARIES its two-byte code falls in. ASCII characters, characters that do not encode to
 * exactly two bytes and codes outside all ranges are returned unchanged.
 */
package com.zenrolio.util;

import java.io.UnsupportedEncodingException;

public class PinYinUtil {
	/** First GB2312 code of each initial in INITIALS; the last entry ends the table. */
	private static final int[] GB_BOUNDARIES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2,
			0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
			0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/**
	 * Has one letter fewer than GB_BOUNDARIES, since the last boundary only closes the last range;
	 * INITIALS.charAt(i) belongs to the range from boundary i to boundary i+1.
	 */
	private static final String INITIALS = "abcdefghjklmnopqrstwxyz";

	/**
	 * The pinyin initial of each Chinese character of str (the common characters, GB2312 level
	 * 1, which are ordered by pinyin), e.g. "宁波大学" gives "nbdx"; other characters are kept as
	 * they are.
	 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			sb.append(getInitial(c));
		}
		return sb.toString();
	}

	private static char getInitial(char c) {
		// ASCII is returned without encoding.
		if (c < 0x80)
			return c;
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		// A character GB2312 cannot encode comes out as a one-byte replacement and is kept as it
		// is.
		if (bytes.length != 2)
			return c;
		// Masking with 0xff undoes Java's signed bytes. For example, bytes 0xC4 and 0xFE give
		// 0xC4FE, not a negative number.
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		for (int i = 0; i < INITIALS.length(); i++) {
			if (code >= GB_BOUNDARIES[i] && code < GB_BOUNDARIES[i + 1])
				return INITIALS.charAt(i);
		}
		// Codes below the first boundary, or at or above the last, fall through to here.
		return c;
	}
}
