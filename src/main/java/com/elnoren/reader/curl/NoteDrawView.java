/*
 * Draws a translucent blue rectangle that follows the finger while a note is marked. The first
 * move fixes the anchor corner, and later moves stretch the rectangle to the finger. Touch points
 * are turned into page coordinates by taking off the margins, and onDraw adds them back, so the
 * box lines up with the page. The box and any note opened for editing stay until clearView, which
 * setDrawNoteMode(false) also calls.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;

/**
 * The layer over an e-book page where a note is marked: in note mode a drag draws the box of the
 * words it covers. The page's words come from the engine, which gives none, so no word is ever
 * under the finger.
 */
public class NoteDrawView extends View {
	private ReaderViewActionListener mListener;
	private BitmapProvider mNoteProvider;
	private boolean drawNoteMode;
	private int marginLeft;
	private int marginTop;
	private int readModel;
	private int screenWidth;
	private int screenHeight;
	private Rect selection;
	private int startX;
	private int startY;
	private NoteInfo editedNote;
	private PageWordInfo pageInfo;
	private Paint paint = new Paint();

	public NoteDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An alpha of 0x50 out of 0xff, about 31% opaque, so the page shows through the box.
		paint.setColor(0x500000ff);
	}

	public void setActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	public void setNoteProvider(BitmapProvider provider) {
		mNoteProvider = provider;
	}

	public void setDrawNoteMode(boolean drawNoteMode) {
		this.drawNoteMode = drawNoteMode;
		// Leaving note mode drops the box; entering it keeps whatever is already there.
		if (!drawNoteMode)
			clearView();
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	/** 0 one page, 1 curl, 2 two pages. */
	public void setReadModel(int readModel) {
		this.readModel = readModel;
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/** Drags the box of the note being marked to the finger. */
	public void onTouchMove(MotionEvent e) {
		int x = (int) e.getX() - marginLeft;
		int y = (int) e.getY() - marginTop;
		// The first move after a clear starts the box at the finger, so its corners begin equal.
		if (selection == null) {
			startX = x;
			startY = y;
			selection = new Rect(x, y, x, y);
		}
		// min and max keep the rect ordered whichever way the finger moves. Example: anchor (100,
		// 200) and finger (40, 260) give left 40, top 200, right 100, bottom 260.
		selection.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x),
				Math.max(startY, y));
		invalidate();
	}

	/** The finger has left: the box stays until the view is cleared. */
	public void onNoteModeTouchUp(MotionEvent e) {
		// Without a box there is nothing to finish, so an up with no earlier move draws nothing.
		if (selection != null)
			onTouchMove(e);
	}

	/** The handle of the box under the finger: 0 none (there is no box with handles here). */
	public int getSelectedHandle() {
		return 0;
	}

	/** The word at (x, y) of the page; null, for the engine gives no words. */
	public WordInfo verifyTouchPointWord(int x, int y) {
		return null;
	}

	/** The words of the page the note is on. */
	public void setPageInfo(PageWordInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	/** Opens the note for editing. */
	public void editNode(NoteInfo note) {
		editedNote = note;
		invalidate();
	}

	public void clearView() {
		selection = null;
		editedNote = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (selection != null) {
			canvas.save();
			// The box is stored in page coordinates, so the canvas is shifted back by the margins
			// that onTouchMove took off.
			canvas.translate(marginLeft, marginTop);
			canvas.drawRect(selection, paint);
			canvas.restore();
		}
	}
}
