/*
 * Helper that closes an activity with the slide-out-right exit while the incoming screen holds
 * still.
 */
package com.gartetor.util;

import android.app.Activity;

import com.superlib.R;

public class AnimationHelper {

	/**
	 * Closes the activity, sliding it out to the right.
	 */
	public static void finishWithAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}
}
