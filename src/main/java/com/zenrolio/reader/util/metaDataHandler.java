/*
 * Collects each element's text between its start and end tags. For the known names it stores the
 * text in a Book that is created on the first match, and startDocument clears that Book so one
 * handler can parse several documents.
 */
package com.zenrolio.reader.util;

import com.elnoren.other.document.Book;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book parser's metadata XML into a Book: the text of the elements title, author,
 * publisher, publishdate, subject, pages and ssid (names compared without case).
 */
public class metaDataHandler extends DefaultHandler {
	private Book book;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		book = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing at every start means an element keeps only its own text, not text before its
		// children.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		String value = text.toString().trim();
		// Clearing at the end keeps a child's text out of its parent's value.
		text.setLength(0);
		// An empty element neither sets a field nor creates the Book.
		if (value.length() == 0)
			return;
		name = name.toLowerCase();
		if (name.equals("title")) {
			book().title = value;
		} else if (name.equals("author")) {
			book().author = value;
		} else if (name.equals("publisher")) {
			book().publisher = value;
		} else if (name.equals("publishdate")) {
			book().publishdate = value;
		} else if (name.equals("subject")) {
			book().subject = value;
		} else if (name.equals("pages")) {
			// Non-numeric page counts become 0.
			book().pageNum = parseInt(value);
		} else if (name.equals("ssid")) {
			book().ssid = parseInt(value);
			// The book's _id follows its ssid, so both hold the same number.
			book()._id = book().ssid;
		}
	}

	/**
	 * Created lazily, so getBookMetaData returns null when no known element had text.
	 */
	private Book book() {
		if (book == null)
			book = new Book();
		return book;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The book read, or null when the XML held none of its elements. */
	public Book getBookMetaData() {
		return book;
	}
}
