/*
 * Keeps an e-book's notes as a DOM. loadDom reads the file, or starts an empty notes root stamped
 * with the book's ssid, and getAllNotes turns each note element into a NoteInfo. Both are
 * synchronized on the parser, so a load and a read never interleave. Before loadDom the document
 * is null and getAllNotes returns an empty list.
 */
package com.elnoren.reader.util;

import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.WordInfo;
import com.zenrolio.reader.note.NoteXmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The note file of an e-book:
 * <pre>
 * &lt;notes ssid=".."&gt;&lt;note start="first word" end="last word" text=".."/&gt;...&lt;/notes&gt;
 * </pre>
 * where a word is its index in the book's text.
 */
public class NoteXmlParserEpub {
	private String ssid;
	private File homeFolder;
	private String publicDir;
	private Document document;

	public NoteXmlParserEpub(String ssid) {
		this.ssid = ssid;
	}

	public void setHomeFolder(File homeFolder) {
		this.homeFolder = homeFolder;
	}

	public void setPublicDir(String publicDir) {
		this.publicDir = publicDir;
	}

	/** Reads the note file at path; a file not there yet (or unreadable) starts empty. */
	public synchronized void loadDom(String path) {
		document = NoteXmlParser.readDocument(new File(path));
		if (document == null) {
			document = NoteXmlParser.newDocument("notes");
			document.getDocumentElement().setAttribute("ssid", ssid);
		}
	}

	public boolean isLoaded() {
		return document != null;
	}

	/** Every note of the book. */
	public synchronized List<NoteInfo> getAllNotes() {
		List<NoteInfo> notes = new ArrayList<NoteInfo>();
		if (document == null)
			return notes;
		// getElementsByTagName finds note elements at any depth, in document order.
		NodeList nodes = document.getElementsByTagName("note");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element el = (Element) nodes.item(i);
			NoteInfo note = new NoteInfo();
			note.text = el.getAttribute("text");
			// A missing or non-numeric attribute reads as 0. A note with start 10 and end 12 gets
			// words 10, 11 and 12; an end below its start gives no words.
			int start = parseInt(el.getAttribute("start"));
			int end = parseInt(el.getAttribute("end"));
			for (int index = start; index <= end; index++) {
				WordInfo wi = new WordInfo();
				wi.index = index;
				note.words.add(wi);
			}
			notes.add(note);
		}
		return notes;
	}

	/** The text of the note. */
	public String getNoteTag(NoteInfo note) {
		return note.text;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
