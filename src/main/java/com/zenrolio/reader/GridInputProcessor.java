/*
 * Each touch event is first recorded on the reader: its start on down, its latest position on
 * move. It then goes to the scale detector and, unless a pinch is in progress, to the gesture
 * detector, and the reader hears about up or cancel last. onScaleBegin raises mZoomGesture and
 * only the next down clears it, so drags and flings later in a touch that pinched are ignored.
 */
package com.zenrolio.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the touches on the sliding reader into its gestures: drag and fling turn the page, a tap
 * turns it or shows the toolbars, a pinch zooms, a long press near the right edge opens the
 * lightness control. The reader is told where each touch began and ended.
 */
public class GridInputProcessor extends GestureDetector.SimpleOnGestureListener implements
		ScaleGestureDetector.OnScaleGestureListener {
	private ReaderEx mReader;
	private ReaderView mReaderView;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private boolean mTouchUp = true;
	private boolean mZoomGesture = false;
	private int mReadModal;

	public GridInputProcessor(ReaderEx reader, ReaderView readerView) {
		mReader = reader;
		mReaderView = readerView;
		mGestureDetector = new GestureDetector(reader, this);
		mScaleDetector = new ScaleGestureDetector(reader, this);
	}

	public void setReadModal(int readModal) {
		mReadModal = readModal;
	}

	/** Whether the finger has been lifted since the last touch began. */
	public boolean isTouchUp() {
		return mTouchUp;
	}

	/** Whether the current (or last) touch is a pinch. */
	public boolean isZoomGesture() {
		return mZoomGesture;
	}

	public boolean onTouchEvent(MotionEvent e) {
		// Masking drops the pointer index, so a second finger's down is ACTION_POINTER_DOWN and
		// does not reset the flags.
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mTouchUp = false;
			mZoomGesture = false;
			mReader.setTouchBegin(e);
			break;
		case MotionEvent.ACTION_MOVE:
			mReader.setTouchEnd(e);
			break;
		}
		// The scale detector sees every event so it can notice a second finger; meanwhile the
		// gesture detector is skipped, which keeps two-finger motion from scrolling.
		mScaleDetector.onTouchEvent(e);
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(e);
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		// Handled after the detectors, so a fling, which the detector reports on the up event,
		// reaches the reader view before onTouchUp.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouchUp = true;
			mReader.setTouchEnd(e);
			mReader.onTouchUp(e);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// the detector gives how far the finger came back (last - now); the reader view moves the
		// page with the finger, so it is given the finger's movement
		if (!mZoomGesture)
			mReaderView.handleScroll((int) -distanceX, (int) -distanceY);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only the horizontal velocity, in pixels per second, is passed on.
		if (!mZoomGesture)
			mReaderView.onFling((int) velocityX);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		mReaderView.onSingleTapConfirmed(e);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		mReader.onLongPress(e);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The factor is relative to the previous scale event; returning the view's result tells
		// the detector whether to treat this step as consumed.
		return mReaderView.onScale(mReader, detector.getScaleFactor(), detector.getFocusX(),
				detector.getFocusY());
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		mZoomGesture = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
