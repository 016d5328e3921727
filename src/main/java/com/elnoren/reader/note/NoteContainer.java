/*
 * Extends the superclass note layer with a switch, canView, that gates both page-change notices
 * and reloads, and with a record of where the page image lies. Every page change is recorded as
 * loaded, with its state, even while notes are hidden. setImgInfo stores the image placement and
 * asks for a new layout.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The layer over a page-image book's page holding its notes: the reader's own, told also where the
 * page's image lies (left, top, size, scale) and whether notes may be seen (canView).
 */
public class NoteContainer extends com.zenrolio.reader.note.NoteContainer {
	public boolean canView = true;
	private boolean isLoaded;
	private int mState;
	private int imgLeft;
	private int imgTop;
	private float imgWidth;
	private float imgHeight;
	private float imgScale = 1f;

	public NoteContainer(Context context) {
		super(context);
	}

	public NoteContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Another page is shown in that reading state (0 slide, 1 curl, 2 zoom). */
	public void notifyPageChanged(int pageNo, int pageType, int state) {
		mState = state;
		isLoaded = true;
		// With notes hidden, only the state and the loaded flag change, and the two-argument form
		// is not called.
		if (canView)
			notifyPageChanged(pageNo, pageType);
	}

	/** Shows the notes of the current page again from the note file. */
	public void reLoad() {
		if (canView)
			reloadPage();
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public void setImgInfo(int left, int top, float width, float height, float scale) {
		imgLeft = left;
		imgTop = top;
		imgWidth = width;
		imgHeight = height;
		imgScale = scale;
		// Requests a layout pass so that it runs with the new image values.
		requestLayout();
	}
}
