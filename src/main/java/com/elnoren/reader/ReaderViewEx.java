/*
 * Keeps the page in view as a page type and number, and finds the next or previous page from each
 * type's first page and page count. Each page's bitmap loads in an AsyncTask that replaces any
 * load still running. The bitmap manager must be set first: without it show does nothing, and for
 * e-books it also supplies the page count. Listeners are told of loading and page changes, and
 * they can claim taps and drags before the view acts on them.
 */
package com.elnoren.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParserEpub;

import java.util.HashMap;
import java.util.Map;

/**
 * The sliding page view: it shows one page at a time, loaded off the UI thread from the bitmap
 * manager, and goes to the next or previous page on a swipe or a tap at the right or left quarter
 * (a tap in the middle shows or hides the tool bars). An e-book (101, 102) has its body pages
 * (type 6) counted by the manager; other books' pages run through their page types in order.
 */
public class ReaderViewEx extends FrameLayout {

	/** Asked to show the go-to-page dialog. */
	public interface OnGoToPageListener {
		void showGotoPageDialog();
	}

	private ImageView pageView;
	private GestureDetector gestureDetector;
	private ReaderViewActionListener mListener;
	private OnGoToPageListener goToPageListener;
	private BitmapManager bmManager;
	private NoteDrawView noteView;
	private NoteXmlParserEpub epubNoteXmlParser;
	/**
	 * Keyed by page type. setPageTypeInfos replaces the reference, so the caller's map is the one
	 * read here.
	 */
	private HashMap<Integer, PageTypeInfo> pageTypeInfos = new HashMap<Integer, PageTypeInfo>();
	/**
	 * Never null: it is set at construction and replaced on each show.
	 */
	private PageInfo curPage = new PageInfo();
	/**
	 * Set only by saveCurPageBookmark, and used once by resetDisplayedViewIndex, which clears it.
	 */
	private PageInfo savedPage;
	private int bookType;
	private int readMode;
	private int noteMode;
	private int screenWidth;
	private int screenHeight;
	private boolean doneCalculatingPages = true;
	/**
	 * The load in flight, if any. It is cancelled before each new load, so a slow earlier page
	 * cannot overwrite a later one.
	 */
	private AsyncTask<PageInfo, Void, Bitmap> loadTask;

	public ReaderViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageView = new ImageView(context);
		pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(pageView);
		// Starts on page 1 of type 6, the only type that pagesOfType counts for an e-book.
		curPage.pageType = 6;
		curPage.pageNo = 1;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Flings are ignored while a note is being marked or edited, and when they are
				// more vertical than horizontal.
				if (noteMode != 0 || Math.abs(vx) < Math.abs(vy))
					return false;
				// A leftward fling (negative x velocity) goes forward, as when turning a paper
				// page.
				if (vx < 0)
					moveToNext();
				else
					moveToPrevious();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				return mListener != null && mListener.onActionMove(e2);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The reader may claim the tap first. Only if both hooks return false does the
				// view act on the tap position.
				if (mListener != null
						&& (mListener.onActionSingleTapUp(e) || mListener.onScreenTapUp(e)))
					return true;
				// Example: on a view 1080 pixels wide, x below 270 goes back, x above 810 goes
				// forward, and the band between toggles the tool bars.
				int w = getWidth();
				if (e.getX() < w / 4)
					moveToPrevious();
				else if (e.getX() > w / 4 * 3)
					moveToNext();
				else if (mListener != null)
					mListener.onActionViewToolBar(-1);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null)
					mListener.onActionLongPress(e);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector is always fed first. ACTION_UP is then passed to the reader whether or not
		// the detector handled the event.
		boolean handled = gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && mListener != null)
			mListener.onActionUp(event);
		return handled || super.onTouchEvent(event);
	}

	public void setActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	public void setGoToPageListener(OnGoToPageListener listener) {
		goToPageListener = listener;
	}

	public void setBitmapManager(BitmapManager bmManager) {
		this.bmManager = bmManager;
	}

	public void setScreenWH(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	/** 0 day, 1 night: the page area is dimmed at night. */
	public void setReadMode(int readMode) {
		this.readMode = readMode;
		// At night the 0.6 alpha lets the background through; any mode other than 1 gives full
		// opacity.
		pageView.setAlpha(readMode == 1 ? 0.6f : 1f);
	}

	public void setmNoteView(NoteDrawView noteView) {
		this.noteView = noteView;
	}

	public void setmEpubNoteXmlParser(NoteXmlParserEpub parser) {
		epubNoteXmlParser = parser;
	}

	/** The first page and page count of each page type of the book. */
	public void setPageTypeInfos(HashMap<Integer, PageTypeInfo> infos) {
		pageTypeInfos = infos;
	}

	/** 0 reading, 1 marking a note, 2 editing one. */
	public void setNoteMode(int noteMode) {
		this.noteMode = noteMode;
	}

	public int getNoteMode() {
		return noteMode;
	}

	/** Whether an e-book's pages are all counted (while they are not, its count may grow). */
	public void setDoneCalculatingPages(boolean done) {
		doneCalculatingPages = done;
	}

	public PageInfo getCurPageInfo() {
		return curPage;
	}

	public int getCurrentPageNo() {
		return curPage.pageNo;
	}

	/** The words of the page in view (the engine gives none). */
	public PageWordInfo getCurPageWordInfo() {
		return new PageWordInfo();
	}

	private boolean isEpub() {
		return bookType == 101 || bookType == 102;
	}

	/**
	 * An e-book counts only type 6, and only once the manager is set, so its other types have 0
	 * pages. Other books read the count from pageTypeInfos, with 0 for a type that is not listed.
	 */
	private int pagesOfType(int pageType) {
		if (isEpub())
			return pageType == 6 && bmManager != null ? bmManager.getCount() : 0;
		PageTypeInfo info = pageTypeInfos.get(pageType);
		return info == null ? 0 : info.mTotalPage;
	}

	private int firstPageOfType(int pageType) {
		PageTypeInfo info = pageTypeInfos.get(pageType);
		// A missing type, or a start below 1, counts as starting at page 1.
		return info == null || info.mStartPage < 1 ? 1 : info.mStartPage;
	}

	/** Shows the e-book page of that index. */
	public void setDisplayedIndex(int pageType, int pageNo) {
		setDisplayedIndex(pageType, pageNo, null);
	}

	/** Shows the e-book page of that index; bpi the record of a place in it, if any. */
	public void setDisplayedIndex(int pageType, int pageNo, BookPagesInfo bpi) {
		show(pageType, pageNo);
	}

	/** Shows that page of a page-image book. */
	public void setDisplayedViewIndex(int pageType, int pageNo) {
		setDisplayedViewIndex(pageType, pageNo, null);
	}

	public void setDisplayedViewIndex(int pageType, int pageNo, BookPagesInfo bpi) {
		show(pageType, pageNo);
	}

	public void moveToNext() {
		int count = pagesOfType(curPage.pageType);
		// A count of 0 means the size is unknown, so the view just steps forward. Example: a type
		// starting at 5 with 10 pages ends at 14. From page 13 this shows 14; from page 14 it
		// looks for the next type.
		if (count == 0 || curPage.pageNo < firstPageOfType(curPage.pageType) + count - 1) {
			show(curPage.pageType, curPage.pageNo + 1);
			return;
		}
		// Page types are tried upward to 9, and the first one with pages is entered at its first
		// page.
		for (int type = curPage.pageType + 1; type <= 9; type++) {
			if (pagesOfType(type) > 0) {
				show(type, firstPageOfType(type));
				return;
			}
		}
		// No later type has pages, so the reader is told there is no next page and the view stays
		// where it is.
		if (mListener != null)
			mListener.onActionShowHint(2, 0, null);
	}

	public void moveToPrevious() {
		// Moves back within the type while above its first page. At the first page of the first
		// type, nothing is shown or reported.
		if (curPage.pageNo > firstPageOfType(curPage.pageType)) {
			show(curPage.pageType, curPage.pageNo - 1);
			return;
		}
		// Earlier types are tried downward to 1 and entered at their last page, which is the first
		// page plus the count minus one.
		for (int type = curPage.pageType - 1; type >= 1; type--) {
			int count = pagesOfType(type);
			if (count > 0) {
				show(type, firstPageOfType(type) + count - 1);
				return;
			}
		}
	}

	/** Remembers the page in view, to come back to it after the pages are counted again. */
	public void saveCurPageBookmark() {
		savedPage = new PageInfo();
		savedPage.pageType = curPage.pageType;
		savedPage.pageNo = curPage.pageNo;
	}

	/** Shows the remembered page (or the one in view) again, within the page count. */
	public void resetDisplayedViewIndex() {
		// A saved page is used once and then dropped, so a second call falls back to the page in
		// view.
		PageInfo page = savedPage != null ? savedPage : curPage;
		savedPage = null;
		int count = pagesOfType(page.pageType);
		// Clamped to the last page when the count is known: a saved page 40, after a recount to 30
		// pages starting at 1, gives 30. An unknown count keeps the number, and the max below
		// keeps it at least 1.
		int pageNo = count > 0 ? Math.min(page.pageNo, firstPageOfType(page.pageType) + count - 1)
				: page.pageNo;
		show(page.pageType, Math.max(1, pageNo));
	}

	/** Drops the page shown. */
	public void removeAllChildrenView() {
		pageView.setImageBitmap(null);
	}

	public void cancelLoad() {
		// cancel(true) may interrupt the background load. The field is cleared either way, so a
		// second call does nothing.
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = null;
	}

	/** Changes the type size of an e-book (1 larger, 0 smaller); returns the manager's answer. */
	public int zoomEpub(int zoom) {
		if (bmManager == null)
			return -1;
		// Any zoom value other than 1 zooms out. The count is then reset from the manager's total,
		// because a new type size changes how many pages there are. The page the manager reports
		// as current is shown, at least page 1.
		int ret = zoom == 1 ? bmManager.zoomIn() : bmManager.zoomOut();
		bmManager.setCount(bmManager.getAllPageNum());
		show(curPage.pageType, Math.max(1, bmManager.getCurrentPageNum()));
		return ret;
	}

	public void zoomIn() {
		zoomEpub(1);
	}

	public void zoomOut() {
		zoomEpub(0);
	}

	/**
	 * Returns before curPage changes, so without a manager the page in view stays as it was.
	 */
	private void show(int pageType, int pageNo) {
		if (bmManager == null)
			return;
		// A fresh object, so any PageInfo handed out earlier keeps the page it described.
		curPage = new PageInfo();
		curPage.pageType = pageType;
		curPage.pageNo = pageNo;
		cancelLoad();
		if (mListener != null)
			mListener.onActionViewLoading(VISIBLE);
		loadTask = new AsyncTask<PageInfo, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(PageInfo... params) {
				PageInfo pi = params[0];
				// E-books are paged by number alone through gotoPage; other books pass the whole
				// page record to getBitmap.
				if (isEpub())
					return bmManager.gotoPage(pi.pageNo);
				return bmManager.getBitmap(pi);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				// Runs on the UI thread. A cancelled task never gets here, so curPage is still the
				// page this task loaded; a null bitmap clears the image.
				pageView.setImageBitmap(bm);
				if (mListener != null) {
					mListener.onActionViewLoading(GONE);
					mListener.onPageChanged(curPage.pageType, curPage.pageNo);
				}
			}
		};
		loadTask.execute(curPage);
	}
}
