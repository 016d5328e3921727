/*
 * Makes a fresh XmlParserFactory for each request and downloads at once, so callers check
 * getResponse before parsing.
 */
package com.elnoren.video.database;

import com.elnoren.video.parser.XmlParserFactory;

/**
 * Runs one request against the video server.
 */
public class SearchData {

	/** A parser holding the answer of url; its getResponse tells whether the request worked. */
	public XmlParserFactory instanceXmlParserFactory(String url) {
		XmlParserFactory parser = new XmlParserFactory();
		parser.getRequestFile(url);
		return parser;
	}
}
