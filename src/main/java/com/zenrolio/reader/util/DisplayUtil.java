/*
 * Multiplies dp by the display density and rounds half up, so 10 dp at density 1.5 gives 15 px.
 */
package com.zenrolio.reader.util;

import android.content.Context;

/**
 * Converts sizes between dp and pixels on the device's screen.
 */
public class DisplayUtil {

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
