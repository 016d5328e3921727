/*
 * Measures the screen diagonal once in the constructor and derives everything else from that one
 * flag.
 */
package com.elnoren.widget.readerex;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The reader's layout for this screen: whether it is a large (tablet, 7 inch and more) screen,
 * its style and the margins of an epub page (in dp).
 */
public class ScreenParam {
	public static final int STYLE_PHONE = 0;
	public static final int STYLE_LARGE = 1;

	/** The margins of an epub page, in dp. */
	public static class EpubMarginParam {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}

	private boolean largeInche;

	public ScreenParam(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double w = dm.widthPixels / (double) dm.xdpi;
		double h = dm.heightPixels / (double) dm.ydpi;
		// Pixels divided by dots per inch give the inches of each side. Example: 1080 by 1920 at
		// 420 dpi gives about 2.57 by 4.57 inches, a 5.24-inch diagonal, so a phone.
		largeInche = Math.sqrt(w * w + h * h) >= 7.0;
	}

	public boolean isLargeInche() {
		return largeInche;
	}

	public int getScreenStyle() {
		return largeInche ? STYLE_LARGE : STYLE_PHONE;
	}

	public EpubMarginParam getEpubMrginParam() {
		// A new object on every call, so callers may change it. Large screens get 40 on every
		// side; others get 20 at the sides and 24 at top and bottom.
		EpubMarginParam param = new EpubMarginParam();
		int side = largeInche ? 40 : 20;
		param.left = side;
		param.right = side;
		param.top = largeInche ? 40 : 24;
		param.bottom = largeInche ? 40 : 24;
		return param;
	}
}
