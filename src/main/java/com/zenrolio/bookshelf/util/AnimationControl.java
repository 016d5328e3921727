/*
 * Builds bottom slide animations for a panel. Both move only vertically, in units of the panel's
 * own height, over 300 ms, and the slide-out one can run a callback when it ends.
 */
package com.zenrolio.bookshelf.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a panel in from, or out to, the bottom of its parent.
 */
public class AnimationControl {
	private static final long DURATION = 300;

	public static Animation slideinParentBottom(Context context) {
		// Starts one full own height below its final place (Y fraction 1) and ends in place (0),
		// so the panel rises into view.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		a.setDuration(DURATION);
		return a;
	}

	/** Runs onEnd once the slide has ended. */
	public static Animation slideoutParentBottom(Context context, final Runnable onEnd) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		a.setDuration(DURATION);
		// Keeps the panel drawn at its end position, one height down, after the slide, so it stays
		// out of view until onEnd or the caller hides it.
		a.setFillAfter(true);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// onEnd may be null, so the slide-out also works without a callback.
				if (onEnd != null)
					onEnd.run();
			}
		});
		return a;
	}
}
