/*
 * Once its setters have supplied the bitmap manager, screen size, book type and skin bitmaps, it
 * reports page counts and open state from the manager and builds each shown page. getBitmap
 * fetches the page image, by number for an e-book and by PageInfo otherwise. It paints that image
 * on a new white bitmap inside the skin's strips. The margins come from the skin bitmaps' sizes,
 * so changing the skin moves the page area and the controls together.
 */
package com.zenrolio.reader.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.zenrolio.reader.ReaderEx;
import com.zenrolio.reader.document.PageInfo;
import com.zenrolio.reader.util.BitmapManager;

/**
 * Makes the pages the curl view shows: the page image from the bitmap manager (for an e-book the
 * laid-out page) framed by the book skin (left, right, top and bottom backgrounds).
 */
public class BitmapProvider {
	private ReaderEx reader;
	private BitmapManager bmManager;
	private int screenWidth, screenHeight;
	private int fromType;
	private int bookType;
	private Bitmap bgLeft, bgRight, bgTop, bgBottom;
	/**
	 * True only while zoomFont runs; it is lowered again before zoomFont returns.
	 */
	private boolean zooming = false;

	public BitmapProvider(ReaderEx reader) {
		this.reader = reader;
	}

	public void setBitmapManager(BitmapManager bmManager) {
		this.bmManager = bmManager;
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBackgroundLeft(Bitmap bm) {
		bgLeft = bm;
	}

	public void setBackgroundRight(Bitmap bm) {
		bgRight = bm;
	}

	public void setBackgroundTop(Bitmap bm) {
		bgTop = bm;
	}

	public void setBackgroundBottom(Bitmap bm) {
		bgBottom = bm;
	}

	/** The page area's inner margins: the width of the skin's sides. */
	public int getMarginLeft() {
		// 0 when no skin is set, so the page reaches that edge.
		return bgLeft != null ? bgLeft.getWidth() : 0;
	}

	public int getMarginRight() {
		return bgRight != null ? bgRight.getWidth() : 0;
	}

	public int getMarginTop() {
		return bgTop != null ? bgTop.getHeight() : 0;
	}

	public int getMarginBottom() {
		return bgBottom != null ? bgBottom.getHeight() : 0;
	}

	/** Where controls drawn over the page keep clear of the skin. */
	public int getBmpMarginRight() {
		return getMarginRight();
	}

	public int getBmpMarginBottom() {
		return getMarginBottom();
	}

	private boolean isEpub() {
		return bookType == 101 || bookType == 102;
	}

	/** Whether the book is open and its pages can be had. */
	public boolean getOpenStates() {
		// An e-book counts as open with status 0 and at least one page; other books need a page
		// count above 0.
		if (isEpub())
			return bmManager.getStatus() == 0 && bmManager.getAllPageNum() > 0;
		return bmManager.getCount() > 0;
	}

	/** Whether a change of type size is still being laid out. */
	public boolean getZoomFontState() {
		return zooming;
	}

	/** Opens an e-book if it is not open yet and gives the manager its page count. */
	public void initBookPageCount() {
		if (isEpub()) {
			// Opens the book again when the status is not 0 or no pages are laid out, then copies
			// the page count so getPageCount gives e-book pages.
			if (bmManager.getStatus() != 0 || bmManager.getAllPageNum() == 0)
				bmManager.openEpubBook();
			bmManager.setCount(bmManager.getAllPageNum());
		}
	}

	/** Changes the type size of an e-book (1 larger, -1 smaller); the page count may change. */
	public void zoomFont(int direction) {
		if (!isEpub())
			return;
		zooming = true;
		if (direction > 0)
			bmManager.zoomIn();
		else
			bmManager.zoomOut();
		// The count is taken again because a new type size changes how many pages there are.
		bmManager.setCount(bmManager.getAllPageNum());
		zooming = false;
	}

	public int getPageCount() {
		return bmManager.getCount();
	}

	/** The e-book page the layout now starts on, after a change of type size. */
	public int getCurrentPageNum() {
		return bmManager.getCurrentPageNum();
	}

	/** The page framed by the skin, or null when it cannot be had. */
	public Bitmap getBitmap(PageInfo pi, int width, int height) {
		Bitmap page;
		if (isEpub())
			page = bmManager.gotoPage(pi.pageNo);
		else
			page = bmManager.getBitmap(pi);
		// Before layout the view size is 0, so the screen size is used instead. With neither, the
		// page comes back unframed and may be null.
		if (width <= 0 || height <= 0) {
			width = screenWidth;
			height = screenHeight;
		}
		if (width <= 0 || height <= 0)
			return page;
		// A new bitmap is made on every call and handed to the caller.
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.WHITE);
		if (bgTop != null)
			c.drawBitmap(bgTop, null, new Rect(0, 0, width, getMarginTop()), null);
		if (bgBottom != null)
			c.drawBitmap(bgBottom, null, new Rect(0, height - getMarginBottom(), width, height),
					null);
		// Left and right strips are drawn last, covering the corners of the top and bottom strips.
		if (bgLeft != null)
			c.drawBitmap(bgLeft, null, new Rect(0, 0, getMarginLeft(), height), null);
		if (bgRight != null)
			c.drawBitmap(bgRight, null, new Rect(width - getMarginRight(), 0, width, height),
					null);
		if (page != null) {
			// A 480 by 800 bitmap with 20 px sides and 30 px top and bottom gives the area (20,
			// 30) to (460, 770).
			Rect area = new Rect(getMarginLeft(), getMarginTop(), width - getMarginRight(), height
					- getMarginBottom());
			if (isEpub()) {
				// The e-book page is stretched to the whole area.
				c.drawBitmap(page, null, area, null);
			} else {
				// a scanned page keeps its proportions, centred in the page area
				float scale = Math.min((float) area.width() / page.getWidth(),
						(float) area.height() / page.getHeight());
				// A 600 by 800 page in a 440 by 740 area: scale min(0.733, 0.925) = 0.733 gives
				// 440 by 586, placed at left 20 and top 30 + 77 = 107.
				int w = (int) (page.getWidth() * scale);
				int h = (int) (page.getHeight() * scale);
				int left = area.left + (area.width() - w) / 2;
				int top = area.top + (area.height() - h) / 2;
				c.drawBitmap(page, null, new Rect(left, top, left + w, top + h), null);
			}
		}
		return bm;
	}

	public void onDestroy() {
		// Only the skins are dropped; the manager and sizes stay set.
		bgLeft = bgRight = bgTop = bgBottom = null;
	}
}
