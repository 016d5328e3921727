/*
 * Extends the inherited PDF note parser with the book's ssid, its folders and a loaded flag; the
 * constructor keeps only the ssid.
 */
package com.elnoren.reader.util;

import android.content.Context;

import com.elnoren.reader.note.PdfNoteView;

import java.io.File;

/** The note file of a PDF book: the reader's own, knowing its book and where notes live. */
public class NoteXmlParserPdf extends com.zenrolio.reader.note.NoteXmlParserPdf {
	private String ssid;
	private File homeFolder;
	private String publicDir;
	private boolean loaded;

	public NoteXmlParserPdf(Context context, PdfNoteView noteView, String ssid) {
		this.ssid = ssid;
	}

	@Override
	public synchronized void loadDom(String path) {
		super.loadDom(path);
		// Set only after the inherited load returns, so an exception there leaves isLoaded false.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setHomeFolder(File homeFolder) {
		this.homeFolder = homeFolder;
	}

	public void setPublicDir(String publicDir) {
		this.publicDir = publicDir;
	}
}
