/*
 * Extends the superclass curl view with its own record of the page type and number, which every
 * gotoPage sets, and reports that page to its provider after each draw. When there is no bitmap to
 * show, onDraw fills the view with the blank colour. It then prints the page number on top if the
 * page style asks for it. Taps and drags can be fed from outside: setTouchBegin and setTouchEnd
 * store points that actionUp turns into one scroll and a touch up, and onSingleTapConfirmed
 * decides on the tap's x alone.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnoren.reader.document.BookPagesInfo;

/**
 * The page-turning view: the reader's own, which tells its provider the page it shows, draws an
 * empty page in the blank colour, the page number in the page style, and can be driven by taps at
 * given points (setTouchBegin/setTouchEnd, onSingleTapConfirmed).
 */
public class CurlView extends com.zenrolio.reader.curl.CurlView {
	/**
	 * Set only when the provider given is the reader's own type; with any other provider it stays
	 * null and no page is reported.
	 */
	private BitmapProvider provider;
	private int pageType = 6;
	private int pageNo = 1;
	private int blankPageColor = 0xFFFFFFFF;
	private double pageBackFaceAlpha = 0.2;
	private boolean showPageNo;
	private int pageNoColor;
	private Typeface pageNoTypeface;
	private Paint pageNoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int touchBeginX;
	private int touchBeginY;
	private int touchEndX;
	private int touchEndY;

	public CurlView(Context context) {
		super(context);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBitmapProvider(com.zenrolio.reader.curl.BitmapProvider bitmapProvider) {
		super.setBitmapProvider(bitmapProvider);
		// This two-way link is what lets the provider's toCurPage and reloadAllCachePages drive
		// this view.
		if (bitmapProvider instanceof BitmapProvider) {
			provider = (BitmapProvider) bitmapProvider;
			provider.setCurlView(this);
		}
	}

	@Override
	public void gotoPage(int pageType, int pageNo, boolean reload) {
		// Kept here because onDrawView reports this page type and number and onDraw prints this
		// number.
		this.pageType = pageType;
		this.pageNo = pageNo;
		super.gotoPage(pageType, pageNo, reload);
	}

	/** Goes to the page (from: who asked, for the log); bpi the record of a place in it, if any. */
	public void gotoPage(int pageType, int pageNo, boolean reload, BookPagesInfo bpi, String from) {
		gotoPage(pageType, pageNo, reload);
	}

	@Override
	public void onDrawView() {
		// Reports after the superclass has drawn, using the page last passed to gotoPage.
		super.onDrawView();
		if (provider != null)
			provider.onPageShown(pageType, pageNo);
	}

	public void setBlankPageColor(int color) {
		blankPageColor = color;
		invalidate();
	}

	/** How opaque the back of a turning page is (0 to 1). */
	public void setPageBackFaceAlpha(double alpha) {
		pageBackFaceAlpha = alpha;
	}

	/** Whether the page number is drawn at the foot of the page, in that colour and face. */
	public void setPageStyle(boolean showPageNo, int color, Typeface typeface) {
		this.showPageNo = showPageNo;
		pageNoColor = color;
		pageNoTypeface = typeface;
		invalidate();
	}

	/** Draws the page in view again with the provider's skin. */
	public void updateBackground() {
		onDrawView();
	}

	public float getZoomValue() {
		return 1.0f;
	}

	/** Where a page of that width starts: centred in the view. */
	public int getMarginLeft(int displayWidth) {
		// Example: a view 1080 wide and a page 1000 wide give a margin of 40; a page wider than
		// the view gives 0.
		return Math.max(0, (getWidth() - displayWidth) / 2);
	}

	/** Where a page of that height starts: centred in the view. */
	public int getMarginTop(int displayHeight) {
		return Math.max(0, (getHeight() - displayHeight) / 2);
	}

	/** A page turn begins at (x, y). */
	public void setTouchBegin(int x, int y) {
		touchBeginX = x;
		touchBeginY = y;
	}

	/** A page turn is dragged to (x, y). */
	public void setTouchEnd(int x, int y) {
		touchEndX = x;
		touchEndY = y;
	}

	/** A tap at (x, y): the left quarter turns back, the right quarter forward. */
	public boolean onSingleTapConfirmed(MotionEvent e, int x, int y) {
		// Example: on a view 1080 wide, x below 270 turns back and x above 810 turns forward. The
		// middle band returns false, leaving the tap to the caller.
		if (x < getWidth() / 4) {
			prevPage();
			return true;
		}
		if (x > getWidth() / 4 * 3) {
			nextPage();
			return true;
		}
		return false;
	}

	/** Ends a turn dragged from the touch begin to the touch end. */
	public void actionUp(MotionEvent e) {
		// The stored points become one scroll of begin minus end, then the turn is finished.
		// Example: begin x 900 and end x 300 give a distance of 600.
		onScroll(touchBeginX - touchEndX, touchBeginY - touchEndY);
		onTouchUp();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no bitmap yet, the whole view gets the blank page colour instead of the curl
		// drawing.
		if (getViewBitmap() == null)
			canvas.drawColor(blankPageColor);
		else
			super.onDraw(canvas);
		if (showPageNo) {
			pageNoPaint.setColor(pageNoColor);
			pageNoPaint.setTypeface(pageNoTypeface);
			// The size is 12 scaled pixels, so the number follows the user's font size setting. It
			// is centred, with its baseline 8 pixels above the bottom edge.
			pageNoPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
			pageNoPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf(pageNo), getWidth() / 2, getHeight() - 8, pageNoPaint);
		}
	}
}
