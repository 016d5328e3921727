/*
 * Shows a fixed 160 x 160 image that is moved by replacing its layout params. Its parent must
 * therefore be a RelativeLayout. No setter changes the size, so the getters always return 160.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An image that is moved about inside its RelativeLayout parent (the note magnifier): it keeps a
 * fixed size and is placed by its top-left corner.
 */
public class DynamicImageView extends ImageView {
	private int mWidth = 160;
	private int mHeight = 160;

	public DynamicImageView(Context context) {
		super(context);
	}

	public int getmWidth() {
		return mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	/** Places the image with its top-left corner at x, y of the parent. */
	public void setPosition(int x, int y) {
		// A fresh params object is created on each call, so any other rules set on the old params
		// are dropped; only the two margins place the image.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, mHeight);
		lp.leftMargin = x;
		lp.topMargin = y;
		setLayoutParams(lp);
	}
}
