/*
 * Owns a GestureDetector that its onTouchEvent feeds, and serves as that detector's listener. A
 * scroll marks a drag and goes to the curl view, unless the reader claims it or note mode is on.
 * When the finger goes up or the gesture is cancelled, a page drag is finished on the curl view
 * and the reader is told of the up. Taps go first to the curl view's quarter turns, then to the
 * reader's tap hooks, and otherwise toggle the tool bars.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnoren.reader.ReaderViewActionListener;

/**
 * The gestures over the curl view: a drag turns the page (in note mode it draws the note
 * instead), a tap at the left or right quarter turns back or forward, other taps and long presses
 * go to the reader.
 */
public class GridInputProcessorCurl extends GestureDetector.SimpleOnGestureListener {
	private CurlView mCurlView;
	private GestureDetector mGestureDetector;
	private ReaderViewActionListener mListener;
	private NoteDrawView mNoteView;
	private int mBookType;
	private int mFromType;
	private int mNoteMode;
	/**
	 * Only getZoomGesture reads this. It starts true, so no zoom is reported until
	 * setScaleEnd(false) is called.
	 */
	private boolean mScaleEnd = true;
	/**
	 * True from the first scroll of a gesture until its up or cancel, and cleared again on each
	 * down.
	 */
	private boolean mDragging;

	public GridInputProcessorCurl(Context context, CurlView curlView) {
		mCurlView = curlView;
		mGestureDetector = new GestureDetector(context, this);
	}

	public void setActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	public void setBookType(ReaderViewActionListener listener, int bookType) {
		mListener = listener;
		mBookType = bookType;
	}

	public void setFromType(int fromType) {
		mFromType = fromType;
	}

	public void setNoteView(NoteDrawView noteView) {
		mNoteView = noteView;
	}

	/** 0 turning pages, otherwise drawing notes. */
	public void setNoteMode(int noteMode) {
		mNoteMode = noteMode;
	}

	public int getNoteMode() {
		return mNoteMode;
	}

	/** Records whether a zoom has ended. */
	public void setScaleEnd(boolean end) {
		mScaleEnd = end;
	}

	/** Whether a zoom is going on. */
	public boolean getZoomGesture() {
		return !mScaleEnd;
	}

	public boolean onTouchEvent(MotionEvent e) {
		// Masked so the pointer-index bits of multi-touch actions do not hide the down, up and
		// cancel codes.
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN)
			mDragging = false;
		mGestureDetector.onTouchEvent(e);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Only a gesture that scrolled in page mode ends the turn; a plain tap never calls
			// onTouchUp.
			if (mDragging && mNoteMode == 0)
				mCurlView.onTouchUp();
			mDragging = false;
			if (mListener != null)
				mListener.onActionUp(e);
		}
		// Always consumes the event, so the detector keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		mDragging = true;
		// If the reader claims the drag, the page does not turn, but mDragging stays set, so the
		// up still calls onTouchUp in page mode.
		if (mListener != null && mListener.onActionMove(e2))
			return true;
		if (mNoteMode != 0)
			return true;
		// Distances are truncated to whole pixels.
		return mCurlView.onScroll((int) distanceX, (int) distanceY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mNoteMode == 0 && mCurlView.onSingleTapConfirmed(e, (int) e.getX(), (int) e.getY()))
			return true;
		// With no reader set, the tap is simply consumed.
		if (mListener == null || mListener.onActionSingleTapUp(e) || mListener.onScreenTapUp(e))
			return true;
		mListener.onActionViewToolBar(-1);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (mListener != null)
			mListener.onActionLongPress(e);
	}
}
