/*
 * A vertical layout of two text lines that draws its own background: a translucent box and, below
 * it, a triangle whose tip is the bottom edge of the view. setPoint measures the view and places
 * it with margins so that the tip lands on the given point. setReadMode picks the text and box
 * colours for day or night.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The tip over the progress bar while it is dragged: the chapter title and page of the point
 * (x, y), in a box with a triangle pointing down at it. Style 1 (large screens) has larger text.
 */
public class TrianglePopWindow extends LinearLayout {
	/**
	 * Triangle height and half width, in pixels. The bottom padding reserves that height so the
	 * text stays inside the box.
	 */
	private static final int TRIANGLE = 12;
	private TextView bookName;
	private TextView bookNo;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int readMode;

	public TrianglePopWindow(Context context, int screenStyle) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// A LinearLayout skips onDraw by default; this turns it back on.
		setWillNotDraw(false);
		setPadding(16, 8, 16, 8 + TRIANGLE);
		float size = screenStyle == 1 ? 20 : 14;
		bookName = new TextView(context);
		bookName.setTextSize(size);
		bookName.setSingleLine(true);
		bookNo = new TextView(context);
		bookNo.setTextSize(size);
		addView(bookName);
		addView(bookNo);
		setReadMode(0);
	}

	public void setBookName(String name) {
		bookName.setText(name);
	}

	public void setBookNo(String no) {
		bookNo.setText(no);
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
		int text = readMode == 1 ? 0xFFCCCCCC : 0xFFFFFFFF;
		bookName.setTextColor(text);
		bookNo.setTextColor(text);
		invalidate();
	}

	/** Places the tip so that its triangle points at (x, y) of the parent. */
	public void setPoint(int x, int y) {
		// Measured unconstrained so the size is known before any layout pass.
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// These are RelativeLayout params, so the tip must sit in a RelativeLayout for the margins
		// to take effect.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Example: x 300 and y 500 with a measured size of 120 by 60 give margins 240 and 440,
		// putting the tip at (300, 500). Near the top or left edge the margins clamp to 0 and the
		// tip moves off the point.
		lp.leftMargin = Math.max(0, x - getMeasuredWidth() / 2);
		lp.topMargin = Math.max(0, y - getMeasuredHeight());
		setLayoutParams(lp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(readMode == 1 ? 0xE0202020 : 0xE0404040);
		int w = getWidth();
		int h = getHeight() - TRIANGLE;
		canvas.drawRect(0, 0, w, h, paint);
		Path p = new Path();
		p.moveTo(w / 2 - TRIANGLE, h);
		p.lineTo(w / 2 + TRIANGLE, h);
		p.lineTo(w / 2, h + TRIANGLE);
		p.close();
		canvas.drawPath(p, paint);
		// The box is drawn before super, and children are drawn after onDraw, so the text lies
		// over the box.
		super.onDraw(canvas);
	}
}
