/*
 * Holds the parsers for two kinds of note file and a comma-separated user list, and keeps the note
 * list as maps with string keys. refreshNoteList empties that list and fills it again from the
 * note parser alone, so with no parser set the list stays empty.
 */
package com.elnoren.reader.note;

import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The note list of the book: the pages with notes of the note file, and the users who share
 * notes of the book (names separated by commas).
 */
public class NoteListPopupWindow {
	private NoteXmlParser noteXmlParser;
	private NoteXmlParserPdf pdfNoteXmlParser;
	private String userList;
	private List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();

	public void setmNoteXmlParser(NoteXmlParser parser) {
		noteXmlParser = parser;
	}

	public void setPdfNoteXmlParser(NoteXmlParserPdf parser) {
		pdfNoteXmlParser = parser;
	}

	public void setUserList(String userList) {
		this.userList = userList;
	}

	/** Reads the list again from the note file. */
	public void refreshNoteList() {
		notes.clear();
		if (noteXmlParser != null)
			noteXmlParser.getNoteList(notes, null);
	}
}
