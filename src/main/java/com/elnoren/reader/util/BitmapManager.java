/*
 * Extends the inherited page manager with e-book support built on EpubParser. The parser given to
 * setEpubParser is shared with the superclass and also kept here, for inline images and for
 * closing the book. getCatalog copies the superclass catalog into the reader's bookCatelog type,
 * and both chapter lookups scan that copy. Page notes come from setCurBookNotes, not from the page
 * engine.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.EpubParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a book of any format: the reader's own manager, which also gives an e-book's
 * chapters by page, its inline images and its notes.
 */
public class BitmapManager extends com.zenrolio.reader.util.BitmapManager {
	private EpubParser epubParser;
	private List<NoteInfo> curBookNotes = new ArrayList<NoteInfo>();
	private int readMode;

	public BitmapManager(Context context) {
		super(context);
	}

	@Override
	public void setEpubParser(EpubParser parser) {
		super.setEpubParser(parser);
		epubParser = parser;
	}

	/** The e-book's catalog: each entry's startPage is the page it starts on, index its place (from 1). */
	@Override
	public bookCatelog[] getCatalog() {
		// The superclass entries are of another bookCatelog type; each is copied, and its id, the
		// page its section starts on, becomes startPage.
		com.elnoren.document.bookCatelog[] catalog = super.getCatalog();
		if (catalog == null)
			return null;
		bookCatelog[] list = new bookCatelog[catalog.length];
		for (int i = 0; i < catalog.length; i++) {
			bookCatelog cate = new bookCatelog();
			cate.id = catalog[i].id;
			cate.level = catalog[i].level;
			cate.title = catalog[i].title;
			cate.startPage = catalog[i].id;
			cate.index = i + 1;
			list[i] = cate;
		}
		return list;
	}

	/** The chapter the page lies in: the last entry starting at or before it; null when none. */
	public bookCatelog getChapterInfoByPageNumber(int page) {
		// Rebuilds the catalog on each call. The scan keeps the last entry at or before page, so
		// with entries in reading order starting at pages 1, 5 and 12, page 8 gives the entry at 5
		// and page 0 gives null.
		bookCatelog[] catalog = getCatalog();
		bookCatelog found = null;
		if (catalog != null) {
			for (bookCatelog cate : catalog) {
				if (cate.startPage <= page)
					found = cate;
			}
		}
		return found;
	}

	/** The chapter of that level at most (1 the top level) the page lies in; null when none. */
	public bookCatelog getChapterInfoByPageNumber(int page, int level) {
		bookCatelog[] catalog = getCatalog();
		bookCatelog found = null;
		if (catalog != null) {
			for (bookCatelog cate : catalog) {
				// Entries deeper than level are skipped: at level 1, a sub-entry at page 5 under a
				// chapter at page 1 is passed over, and page 8 gives the chapter.
				if (cate.level <= level && cate.startPage <= page)
					found = cate;
			}
		}
		return found;
	}

	/** An image inside the e-book, by its name; null when it has none such. */
	public Bitmap getMultiImageData(String name) {
		if (epubParser == null)
			return null;
		byte[] data = epubParser.getResourceData(name);
		// decodeByteArray gives null for bytes it cannot decode, so a resource that is not an
		// image also gives null.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The notes of the book. */
	public void setCurBookNotes(List<NoteInfo> notes) {
		curBookNotes = notes;
	}

	/**
	 * The notes that may lie on the current page: the engine does not place words on pages, so
	 * every note of the book is one.
	 */
	@Override
	public CurPageNotes getCurPageNotes() {
		CurPageNotes cpns = new CurPageNotes();
		cpns.Notes.addAll(curBookNotes);
		return cpns;
	}

	/** 0 day, 1 night. */
	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

	/** Stops its work and closes the book. */
	public void destroy() {
		// Work is cancelled before the PDF object and the EPUB book are closed.
		cancel();
		destroyPdfObj();
		if (epubParser != null)
			epubParser.closeBook();
	}
}
