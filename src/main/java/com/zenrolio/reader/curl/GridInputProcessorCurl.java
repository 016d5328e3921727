/*
 * Down records on the reader where the touch began, and move records where it is now, both before
 * the gesture detector runs. Up or cancel records the end and, only if a scroll happened during
 * this touch, asks the curl view to finish the drag. Scrolls go to the reader, not straight to the
 * view.
 */
package com.zenrolio.reader.curl;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zenrolio.reader.ReaderEx;

/**
 * Turns the touches on the page-turning view into its gestures: a sideways drag turns the page,
 * a tap on the left or right quarter goes back or forward, a tap in the middle shows the
 * toolbars, a long press near the right edge opens the lightness control.
 */
public class GridInputProcessorCurl extends GestureDetector.SimpleOnGestureListener {
	private ReaderEx mReader;
	private CurlView mCurlView;
	private GestureDetector mGestureDetector;
	private int mBookType;
	private int mFromType;
	private boolean mScaleEnd = true;
	private boolean mDragging = false;

	public GridInputProcessorCurl(ReaderEx reader, CurlView curlView) {
		mReader = reader;
		mCurlView = curlView;
		mGestureDetector = new GestureDetector(reader, this);
	}

	public void setBookType(ReaderEx reader, int bookType, int fromType) {
		mReader = reader;
		mBookType = bookType;
		mFromType = fromType;
	}

	/** Records whether a zoom has ended; returns the value before. */
	public boolean setScaleEnd(boolean end) {
		boolean old = mScaleEnd;
		mScaleEnd = end;
		return old;
	}

	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// Reset per touch so a tap never finishes a drag.
			mDragging = false;
			mReader.setTouchBegin(e);
		} else if (action == MotionEvent.ACTION_MOVE) {
			mReader.setTouchEnd(e);
		}
		mGestureDetector.onTouchEvent(e);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mReader.setTouchEnd(e);
			if (mDragging)
				mCurlView.onTouchUp();
			mDragging = false;
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		mDragging = true;
		// The lightness control is hidden once the finger drags.
		mReader.dismissSetLightnessView();
		return mReader.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		int width = mCurlView.getWidth();
		// Integer division: a width of 480 gives bounds 360 and 120, so x over 360 goes forward, x
		// under 120 goes back, and anything between shows the toolbars.
		if (e.getX() > width / 4 * 3) {
			mCurlView.nextPage();
		} else if (e.getX() < width / 4) {
			mCurlView.prevPage();
		} else {
			mReader.onSingleTapConfirmed(e);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		mReader.onLongPress(e);
	}
}
