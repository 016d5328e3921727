/*
 * Holds the current PageInfo and its framed bitmap. gotoPage checks and sets the page, then
 * onDrawView fetches a fresh bitmap from the provider, clears any drag, redraws and posts the page
 * to the reader's handler. A drag moves a snapshot of the current page by mOffsetX until onTouchUp
 * turns the page or lets it spring back. The provider must be set first, since page changes do
 * nothing without it; before the first load onDraw paints only white.
 */
package com.zenrolio.reader.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zenrolio.reader.ReaderEx;
import com.zenrolio.reader.ReaderView;
import com.zenrolio.reader.document.PageInfo;

/**
 * The page-turning view: shows one page at a time from the BitmapProvider; a page is turned with
 * a sideways drag (GridInputProcessorCurl), and the page being turned slides over the next one.
 * On every change of page it tells the reader (message 102: arg1 page, arg2 page count, obj page
 * type).
 */
public class CurlView extends View {

	/** Told the view's new size whenever it changes. */
	public interface SizeChangedObserver {
		void onSizeChanged(int w, int h);
	}

	private BitmapProvider mBitmapProvider;
	private SizeChangedObserver mSizeChangedObserver;
	private PageInfo mCurPage = new PageInfo();
	/**
	 * Null until a page is first loaded; every load replaces it.
	 */
	private Bitmap mCurBitmap;
	/**
	 * The page being dragged: taken at the first scroll of a drag and cleared on touch up and on
	 * every load.
	 */
	private Bitmap mTurnBitmap;
	private boolean mAllowLastPageCurl = true;
	private int mViewMode = 1;
	private int mBookType;
	private int mReadType;
	/** How far the page being turned has moved: below 0 towards the next page. */
	private int mOffsetX = 0;
	private Paint mShadow = new Paint();

	public CurlView(Context context) {
		super(context);
		mCurPage.pageType = 6;
		mCurPage.pageNo = 1;
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurPage.pageType = 6;
		mCurPage.pageNo = 1;
	}

	public void setBitmapProvider(BitmapProvider provider) {
		mBitmapProvider = provider;
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	public void setAllowLastPageCurl(boolean allow) {
		mAllowLastPageCurl = allow;
	}

	/** 1 shows one page; the phone reader has no other mode. */
	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
	}

	/** The skin frames the page; the margins of the page itself are not used. */
	public void setMargins(float left, float top, float right, float bottom) {
	}

	public void setBookType(int bookType) {
		mBookType = bookType;
	}

	public void setReadType(int readType) {
		mReadType = readType;
	}

	public PageInfo getCurPageInfo() {
		return mCurPage;
	}

	public Bitmap getViewBitmap() {
		return mCurBitmap;
	}

	/** Shows page index (1-based, of the body pages). */
	public void setCurrentIndex(int index) {
		gotoPage(mCurPage.pageType, index, true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSizeChangedObserver != null)
			mSizeChangedObserver.onSizeChanged(w, h);
		// Fetches the page again at the new size, but only once a page is in view, so the frame
		// fits the view.
		if (mBitmapProvider != null && mCurBitmap != null)
			onDrawView();
	}

	/**
	 * Shows the page.
	 * 
	 * @param reload true to fetch the page even when it is the one in view
	 */
	public void gotoPage(int pageType, int pageNo, boolean reload) {
		if (mBitmapProvider == null)
			return;
		int count = mBitmapProvider.getPageCount();
		// A count of 0 leaves only the lower bound. With 120 pages, a request for page 121 is
		// ignored and the view stays as it was.
		if (pageNo < 1 || (count > 0 && pageNo > count))
			return;
		// Without reload, asking for the page already shown does nothing.
		if (!reload && mCurBitmap != null && pageType == mCurPage.pageType
				&& pageNo == mCurPage.pageNo)
			return;
		mCurPage.pageType = pageType;
		mCurPage.pageNo = pageNo;
		onDrawView();
	}

	/** Fetches the page in view again and tells the reader where it is. */
	public void onDrawView() {
		if (mBitmapProvider == null)
			return;
		// Before layout the width and height are 0, and the provider then uses the screen size.
		mCurBitmap = mBitmapProvider.getBitmap(mCurPage, getWidth(), getHeight());
		mOffsetX = 0;
		mTurnBitmap = null;
		invalidate();
		Context context = getContext();
		if (context instanceof ReaderEx) {
			// The message is sent only when the context is a ReaderEx, on that reader's handler.
			Message msg = ((ReaderEx) context).handler.obtainMessage(ReaderView.UPDATE_PAGE_INFO);
			msg.arg1 = mCurPage.pageNo;
			msg.arg2 = mBitmapProvider.getPageCount();
			msg.obj = Integer.valueOf(mCurPage.pageType);
			msg.sendToTarget();
		}
	}

	/** Changes the type size of an e-book and shows the page the layout now starts on. */
	public void zoomEpubOutput(int direction) {
		if (mBitmapProvider == null)
			return;
		mBitmapProvider.zoomFont(direction);
		int page = mBitmapProvider.getCurrentPageNum();
		// A page of 0 or below after relayout falls back to page 1.
		gotoPage(mCurPage.pageType, page > 0 ? page : 1, true);
	}

	/** Drags the page being turned by dx (positive towards the next page). */
	public boolean onScroll(int dx, int dy) {
		if (mCurBitmap == null)
			return true;
		if (mTurnBitmap == null) {
			mTurnBitmap = mCurBitmap;
		}
		// A dx of 30 moves the page 30 px left, making the offset -30.
		mOffsetX -= dx;
		invalidate();
		return true;
	}

	/** Ends a drag: a page dragged past a third of the width is turned, any other springs back. */
	public void onTouchUp() {
		if (mTurnBitmap == null)
			return;
		// The width is kept at least 1. A width of 480 gives a threshold of 160, so an offset of
		// -200 goes to the next page and an offset of 100 springs back.
		int width = Math.max(1, getWidth());
		int offset = mOffsetX;
		mOffsetX = 0;
		mTurnBitmap = null;
		if (offset < -width / 3)
			nextPage();
		else if (offset > width / 3)
			prevPage();
		else
			invalidate();
	}

	public void nextPage() {
		int count = mBitmapProvider == null ? 0 : mBitmapProvider.getPageCount();
		// With a known count, the last page does not turn further.
		if (count > 0 && mCurPage.pageNo >= count)
			return;
		if (!mAllowLastPageCurl && count > 0 && mCurPage.pageNo + 1 > count)
			return;
		gotoPage(mCurPage.pageType, mCurPage.pageNo + 1, true);
	}

	public void prevPage() {
		// Page 1 is the first; there is nothing before it.
		if (mCurPage.pageNo <= 1)
			return;
		gotoPage(mCurPage.pageType, mCurPage.pageNo - 1, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (mCurBitmap == null)
			return;
		Rect dst = new Rect(0, 0, getWidth(), getHeight());
		// With no drag, or a zero offset, the page fills the view.
		if (mTurnBitmap == null || mOffsetX == 0) {
			canvas.drawBitmap(mCurBitmap, null, dst, null);
			return;
		}
		// the page being turned slides over the page beside it, with a shadow at its edge
		dst.offset(mOffsetX, 0);
		canvas.drawBitmap(mTurnBitmap, null, dst, null);
		mShadow.setColor(0x40000000);
		// A 12 px translucent strip trails the page: on its right when it is dragged left, on its
		// left when it is dragged right.
		if (mOffsetX < 0)
			canvas.drawRect(dst.right, 0, dst.right + 12, getHeight(), mShadow);
		else
			canvas.drawRect(dst.left - 12, 0, dst.left, getHeight(), mShadow);
	}
}
