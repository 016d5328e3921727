/*
 * Extends the inherited PDF note text editor and keeps the PdfNoteView it edits for, as set
 * through setPdfNoteView.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;

/** The editor of a PDF note's text: the reader's own, bound to the note view it edits for. */
public class TagEditorPdf extends com.zenrolio.reader.note.TagEditorPdf {
	private PdfNoteView pdfNoteView;

	public TagEditorPdf(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPdfNoteView(PdfNoteView view) {
		pdfNoteView = view;
	}
}
