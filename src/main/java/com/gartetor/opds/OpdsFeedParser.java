/*
 * Walks the feed with a pull parser, building one Entry between each entry start tag and end tag
 * and ignoring everything outside entries. Links are resolved against the feed URL and sorted by
 * rel into acquisition, cover or navigation. At the end tag, a non-book takes its navigation link
 * as bookPath, and an entry with no path at all is dropped.
 */
package com.gartetor.opds;

import android.util.Xml;

import com.gartetor.document.BookInfo;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the entries of an OPDS (Atom) catalogue. An entry with an acquisition link is a book
 * (BookInfo); any other entry with a link is a sub-catalogue, whose absolute address is kept in
 * bookPath.
 */
class OpdsFeedParser {

	/**
	 * book holds the book fields, or for a catalogue its title and address; isBook tells which.
	 */
	static class Entry {
		BookInfo book = new BookInfo();
		boolean isBook;
	}

	static List<Entry> parse(String xml, String feedUrl) throws Exception {
		List<Entry> entries = new ArrayList<Entry>();
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, prefixed names arrive whole, which is why dc:issued is matched as
		// plain text.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(xml));
		URI base = new URI(feedUrl);
		Entry entry = null;
		String navigation = null;
		boolean inAuthor = false;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String name = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				if ("entry".equals(name)) {
					entry = new Entry();
					navigation = null;
				} else if (entry == null) {
					continue;
				} else if ("author".equals(name)) {
					inAuthor = true;
				} else if ("name".equals(name) && inAuthor) {
					entry.book.setAuthor(parser.nextText().trim());
				} else if ("title".equals(name)) {
					entry.book.setTitle(parser.nextText().trim());
				} else if ("id".equals(name)) {
					entry.book.setDxid(parser.nextText().trim());
				} else if ("summary".equals(name) || "content".equals(name)) {
					entry.book.setSummary(parser.nextText().trim());
				} else if ("dc:issued".equals(name) || "published".equals(name)) {
					entry.book.setIssued(parser.nextText().trim());
				} else if ("category".equals(name)) {
					entry.book.setCategory(parser.getAttributeValue(null, "label"));
				} else if ("link".equals(name)) {
					String rel = parser.getAttributeValue(null, "rel");
					String href = parser.getAttributeValue(null, "href");
					if (href == null) {
						continue;
					}
					// A relative href is made absolute against the feed URL, so later fetches need
					// no base.
					href = base.resolve(href).toString();
					// Any rel under the acquisition prefix counts, and a later acquisition link
					// overwrites an earlier one.
					if (rel != null && rel.startsWith("http://opds-spec.org/acquisition")) {
						entry.book.setBookPath(href);
						entry.isBook = true;
					} else if ("http://opds-spec.org/image".equals(rel)
							|| "http://opds-spec.org/cover".equals(rel)) {
						entry.book.setBookCover(href);
					} else if (navigation == null && !"http://opds-spec.org/image/thumbnail".equals(rel)) {
						navigation = href;
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				if ("author".equals(name)) {
					inAuthor = false;
				} else if ("entry".equals(name) && entry != null) {
					if (!entry.isBook) {
						entry.book.setBookPath(navigation);
					}
					if (entry.book.getBookPath() != null) {
						entries.add(entry);
					}
					entry = null;
				}
			}
		}
		return entries;
	}
}
