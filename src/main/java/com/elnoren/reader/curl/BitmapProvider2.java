/*
 * Draws two pages into one bitmap of the requested size. The requested page goes in the left half
 * and the following page in the right half, each scaled into its half over white. Both come from
 * the single-page provider at half the width.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/** The pages of the curl view two at a time: the page and the next one side by side. */
public class BitmapProvider2 extends BitmapProvider {

	public BitmapProvider2(Context context) {
		super(context);
	}

	@Override
	public Bitmap getBitmap(com.zenrolio.reader.document.PageInfo pi, int width, int height) {
		// With an odd width the right half gets the extra pixel: a width of 1081 gives a left half
		// from 0 to 540 and a right half from 540 to 1081.
		int half = width / 2;
		Bitmap left = super.getBitmap(pi, half, height);
		com.zenrolio.reader.document.PageInfo next = new com.zenrolio.reader.document.PageInfo();
		next.pageType = pi.pageType;
		next.pageNo = pi.pageNo + 1;
		int count = getPageCount();
		// The right page is skipped past the known last page; a count of 0 is taken as unknown and
		// the next page is still asked for. Example: with a count of 10, page 10 gets a blank
		// right half.
		Bitmap right = (count > 0 && next.pageNo > count) ? null : super.getBitmap(next, half, height);
		// With no size to draw into, only the left page is returned.
		if (width <= 0 || height <= 0)
			return left;
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.WHITE);
		if (left != null)
			c.drawBitmap(left, null, new Rect(0, 0, half, height), null);
		if (right != null)
			c.drawBitmap(right, null, new Rect(half, 0, width, height), null);
		return bm;
	}
}
