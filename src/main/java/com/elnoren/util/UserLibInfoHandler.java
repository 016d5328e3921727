/*
 * A SAX handler that collects one ULibInfo per lib or library element, matched case-insensitively,
 * in document order. It reads the id and bindnum attributes as ints.
 */
package com.elnoren.util;

import com.elnoren.document.ULibInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads the libraries a user is bound to (&lt;lib id=".." bindnum=".."/&gt;) into libInfoList.
 */
public class UserLibInfoHandler extends DefaultHandler {
	public ArrayList<ULibInfo> libInfoList = new ArrayList<ULibInfo>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Parsers without namespace support may pass an empty localName, so qName is used then.
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		if (name.equalsIgnoreCase("lib") || name.equalsIgnoreCase("library")) {
			ULibInfo info = new ULibInfo();
			info.id = parseInt(attributes.getValue("id"));
			info.bindnum = parseInt(attributes.getValue("bindnum"));
			libInfoList.add(info);
		}
	}

	/**
	 * A missing attribute gives null, which Integer.parseInt also rejects with
	 * NumberFormatException, so absent and non-numeric values both become 0.
	 */
	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
