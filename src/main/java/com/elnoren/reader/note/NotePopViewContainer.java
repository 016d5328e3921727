/*
 * Extends the inherited note popup container with the book's page counts per type and its first
 * body page, and selects notes through the inherited setmSelectedNote.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;

/** The note menus and magnifier over a page: the reader's own, knowing the book's page counts. */
public class NotePopViewContainer extends com.zenrolio.reader.note.NotePopViewContainer {
	private HashMap<Integer, Integer> pageInfo;
	private int startPage;

	public NotePopViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the caller's map itself, not a copy, so later changes the caller makes to it are seen
	 * here.
	 */
	public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage) {
		this.pageInfo = pageInfo;
		this.startPage = startPage;
	}

	/** Selects a note (null: none) for the note menu. */
	public void setSelectedNote(com.zenrolio.reader.note.INoteLayer note) {
		setmSelectedNote(note);
	}
}
