/*
 * A SAX handler that appends one ULibInfo per lib or library element, in document order, to the
 * public list that the caller reads after parsing. The list is never cleared, so reusing a handler
 * adds to its earlier results.
 */
package com.zenrolio.reader.util;

import com.zenrolio.reader.document.ULibInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads a user's library binding XML: one element per library (named lib or library) with the
 * attributes id and bindnum.
 */
public class UserLibInfoHandler extends DefaultHandler {
	public ArrayList<ULibInfo> libInfoList = new ArrayList<ULibInfo>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// localName is empty when the parser is not namespace-aware, so qName is used instead.
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		if (name.equalsIgnoreCase("lib") || name.equalsIgnoreCase("library")) {
			ULibInfo info = new ULibInfo();
			info.id = parseInt(attributes.getValue("id"));
			info.bindnum = parseInt(attributes.getValue("bindnum"));
			libInfoList.add(info);
		}
	}

	/**
	 * A missing attribute gives null, which parseInt rejects, so the value becomes 0.
	 */
	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
