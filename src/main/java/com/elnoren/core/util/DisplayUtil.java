/*
 * Adds a float-dp overload to the inherited conversions.
 */
package com.elnoren.core.util;

import android.content.Context;

/** Converts sizes between dp and pixels on the device's screen: the reader's own, also for dp with a fraction. */
public class DisplayUtil extends com.zenrolio.reader.util.DisplayUtil {

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3.3 dp at density 1.5 is 4.95, giving 5
		// px.
		return (int) (dp * density + 0.5f);
	}
}
