/*
 * Lets a gesture detector watch the whole layout's touch stream without consuming it; with no
 * detector set, it behaves as a plain RelativeLayout.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows every touch on it or its children to a gesture detector first,
 * so a fling over a list is seen too; the children still get the events.
 */
public class GestureRelativeLayout extends RelativeLayout {
	private GestureDetector gestureDetector;

	public GestureRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector sees each event before any child or intercept handling. Its return
			// value is ignored, so the children always get the event as well.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
