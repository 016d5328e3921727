/*
 * Each call to parser replaces the previous pairs, and getParameter reads from that map.
 */
package com.zenrolio.reader.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads "key=value" pairs separated by '&amp;' or line breaks, as certificates and binding
 * strings hold them (e.g. "ver=2&amp;un=name&amp;type=3").
 */
public class StringParser {
	private final Map<String, String> parameters = new HashMap<String, String>();

	public void parser(String s) {
		parameters.clear();
		if (s == null)
			return;
		// Splits on runs of '&', CR and LF, so "\r\n" does not produce empty pieces.
		for (String pair : s.split("[&\r\n]+")) {
			int i = pair.indexOf('=');
			// Pairs with no '=' or an empty key are skipped. Only the first '=' splits, so
			// "sig=a=b" gives "a=b", and a repeated key keeps its last value.
			if (i > 0)
				parameters.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
		}
	}

	/** The value of that key, or null. */
	public String getParameter(String key) {
		return parameters.get(key);
	}
}
