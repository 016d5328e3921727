/*
 * Parses an INI file whole in the constructor into a map of sections, each a map of keys to
 * values, and answers later lookups from that map. The reader is always closed, even when reading
 * fails.
 */
package com.zenrolio.bookshelf.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file ("[section]" headers, "key=value" lines, GBK text as the pdg book folders
 * write their bookinfo.dat).
 */
public class IniReader {
	private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	public IniReader(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "GBK"));
		try {
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// A repeated section header starts a fresh map that replaces the earlier one, so
				// only the last block of that name is kept.
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new HashMap<String, String>();
					sections.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null) {
					int i = line.indexOf('=');
					// i > 0 drops lines without '=' and lines starting with it. The split is at
					// the first '=', so "a = b=c" gives key "a" and value "b=c"; a repeated key
					// keeps its last value.
					if (i > 0)
						section.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	/** The value of key in section, or null. */
	public String getValue(String section, String key) {
		Map<String, String> s = sections.get(section);
		return s == null ? null : s.get(key);
	}
}
