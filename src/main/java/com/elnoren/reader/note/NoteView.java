/*
 * Extends the inherited note-drawing view with a screen picture for the magnifier, a
 * ScreenProvider to take it from, the book's page counts and the reader's note handler.
 * setScreenProvider must be called before createOverlayBitmap, or no picture is taken. Each
 * picture is recycled either by destoryOverlayBitmap or by the next createOverlayBitmap.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import com.elnoren.reader.ScreenProvider;

import java.util.HashMap;

/**
 * Draws a new note over a page-image book's page: the reader's own, which takes the magnifier's
 * picture from the reader screen (createOverlayBitmap) and knows the book's page counts per type.
 */
public class NoteView extends com.zenrolio.reader.note.NoteView {
	private ScreenProvider screenProvider;
	private Bitmap overlayBitmap;
	private Handler noteHandler;
	private HashMap<Integer, Integer> pageInfo;
	private int startPage;

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreenProvider(ScreenProvider provider) {
		screenProvider = provider;
	}

	/** Takes the picture of the screen the note is drawn over. */
	public void createOverlayBitmap() {
		// The previous picture is recycled first, so repeated calls never hold two screen bitmaps;
		// without a provider the field ends null.
		destoryOverlayBitmap();
		if (screenProvider != null)
			overlayBitmap = screenProvider.getScreenBitmap();
	}

	public void destoryOverlayBitmap() {
		if (overlayBitmap != null && !overlayBitmap.isRecycled())
			overlayBitmap.recycle();
		overlayBitmap = null;
	}

	/** The number of pages of each page type, and the first body page. */
	public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage) {
		this.pageInfo = pageInfo;
		this.startPage = startPage;
	}

	/** The reader's handler of note messages (share, go to a note's page...). */
	public void setmNoteHandler(Handler handler) {
		noteHandler = handler;
	}
}
