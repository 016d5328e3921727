/*
 * Sorts a fling into a horizontal swipe by its distance, direction and speed, then hands it to one
 * of two hooks. A rightward swipe calls onFling2RightDetected and always consumes the fling. A
 * leftward one returns whatever onFling2Left returns. Subclasses override the hooks.
 */
package com.gartetor.util;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells horizontal flings apart: a fling to the right closes the activity by default, a fling to
 * the left does nothing unless a subclass handles it.
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int MIN_DISTANCE = 120;
	private static final int MIN_VELOCITY = 200;
	protected Context context;

	public MyGestureListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Either event can be missing when the detector never saw the down event, so the fling is
		// declined.
		if (e1 == null || e2 == null)
			return false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Rejects short, mostly vertical or slow flings: dx 150, dy 40 and velocityX 800 pass,
		// while dx 100 fails the 120 px minimum.
		if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(dy) || Math.abs(velocityX) < MIN_VELOCITY)
			return false;
		if (dx > 0) {
			onFling2RightDetected();
			return true;
		}
		return onFling2Left();
	}

	public void onFling2RightDetected() {
		// With any other kind of context, the right swipe does nothing.
		if (context instanceof Activity)
			AnimationHelper.finishWithAnimation((Activity) context);
	}

	public boolean onFling2Left() {
		return false;
	}
}
