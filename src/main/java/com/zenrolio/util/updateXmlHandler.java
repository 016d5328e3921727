/*
 * Collects each element's text and writes it into the shared static Global fields at the end of
 * versionCode, versionName or updateInfo. Other elements are ignored, and a field whose element is
 * missing keeps its earlier value.
 */
package com.zenrolio.util;

import com.elnoren.core.util.StringUtil;
import com.elnoren.other.document.Global;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the update file of the server into Global:
 * &lt;update&gt;&lt;versionCode&gt;..&lt;/versionCode&gt;&lt;versionName&gt;..&lt;/versionName&gt;
 * &lt;updateInfo&gt;..&lt;/updateInfo&gt;&lt;/update&gt;
 */
public class updateXmlHandler extends DefaultHandler {
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Clearing at each start keeps text written before a child out of the child's value.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		if (name.equals("versionCode"))
			Global.serverVersion = StringUtil.parseInt(value, Global.serverVersion);
		else if (name.equals("versionName"))
			Global.verName = value;
		else if (name.equals("updateInfo"))
			Global.updateInfo = value;
		// Clearing after every end tag keeps a child's text out of its parent's value.
		text.setLength(0);
	}
}
