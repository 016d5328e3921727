/*
 * Extends the inherited PDF note view so the reader can run an exact trace. getbmp takes a screen
 * picture and starts the trace at (mStartX, mStartY), which the reader sets directly beforehand.
 * onTouchmove feeds finger positions only while isExactTraceModel is set, and touchUp ends the
 * trace and drops the picture. The page type and number from setCurrentPageTypeInfo go with every
 * image position passed to setImgPos.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnoren.reader.ScreenProvider;

/**
 * Highlights and notes over a PDF page: the reader's own view, driven by the reader's gestures. A
 * long press away from a note's tag starts an exact trace (the selection follows the finger from
 * (mStartX, mStartY) to (mEndX, mEndY) over a picture of the screen); on a tag it drags the tag
 * (mode 1).
 */
public class PdfNoteView extends com.zenrolio.reader.note.PdfNoteView {
	public int mStartX;
	public int mStartY;
	public int mEndX;
	public int mEndY;
	public boolean isExactTraceModel;
	private ScreenProvider screenProvider;
	private NotePopViewContainer notePopViewContainer;
	private Bitmap overlayBitmap;
	private int readMode;
	private int curPageType;
	private int curPageNo;

	public PdfNoteView(Context context) {
		super(context);
	}

	public PdfNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PdfNoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScreenProvider(ScreenProvider provider) {
		screenProvider = provider;
	}

	public void setNotePopViewContainer(NotePopViewContainer container) {
		notePopViewContainer = container;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

	public void setCurrentPageTypeInfo(int pageType, int pageNo) {
		curPageType = pageType;
		curPageNo = pageNo;
	}

	/** The image's place on the screen, for the current page. */
	public void setImgPos(int left, int top) {
		// Uses the page from the last setCurrentPageTypeInfo call; both values are 0 until it is
		// made.
		setImgPos(left, top, curPageType, curPageNo);
	}

	/** Starts an exact trace at (mStartX, mStartY) over a picture of the screen. */
	public void getbmp() {
		// The old picture is recycled before a new one is taken, and the flag is raised before
		// touch_start so the moves that follow are accepted.
		destoryOverlayBitmap();
		if (screenProvider != null)
			overlayBitmap = screenProvider.getScreenBitmap();
		isExactTraceModel = true;
		touch_start(mStartX, mStartY);
	}

	public void destoryOverlayBitmap() {
		if (overlayBitmap != null && !overlayBitmap.isRecycled())
			overlayBitmap.recycle();
		overlayBitmap = null;
	}

	/** Follows the finger during an exact trace. */
	public void onTouchmove(MotionEvent e) {
		if (!isExactTraceModel)
			return;
		// Coordinates are cut to whole pixels and kept as the trace's end point.
		mEndX = (int) e.getX();
		mEndY = (int) e.getY();
		touch_move(mEndX, mEndY);
	}

	/** Ends the exact trace where the finger left. */
	public void touchUp(MotionEvent e) {
		// Runs even when no exact trace was started; the flag is then cleared and the picture
		// recycled either way.
		touch_up(e.getX(), e.getY());
		isExactTraceModel = false;
		destoryOverlayBitmap();
	}

	/** Whether (x, y) is on a note's tag. */
	public boolean isTouchTag(float x, float y) {
		return pointInNoteTag(x, y);
	}

	/** Whether (x, y) is on the tag of a note, where a long press drags the tag. */
	public boolean pointInStartNoteTag(float x, float y) {
		return pointInSpaceNoteTag(x, y);
	}
}
