/*
 * Extends the superclass provider, built with a null argument, and keeps its own record of the
 * page in view, starting at page 1 of type 6. The curl view registers itself through setCurlView
 * and calls onPageShown after each draw; the provider then tells the reader, unless messages are
 * switched off. toCurPage, refreshOnTotalPage and reloadAllCachePages all act through that curl
 * view, so they do nothing until one is set.
 */
package com.elnoren.reader.curl;

import android.content.Context;

import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.util.NoteXmlParserEpub;

/**
 * The pages the curl view shows, framed by the skin: the reader's own provider, which also keeps
 * the page in view and tells the reader when it changes.
 */
public class BitmapProvider extends com.zenrolio.reader.curl.BitmapProvider {
	protected Context mContext;
	private ReaderViewActionListener mListener;
	private PageInfo curPage = new PageInfo();
	private NoteXmlParserEpub epubNoteXmlParser;
	private int readMode;
	private int readType;
	/**
	 * reloadAllCachePages redraws only while this is true, and refreshOnTotalPage turns it back
	 * on.
	 */
	private boolean drawCurrentPage = true;
	/**
	 * When false, page changes still update curPage but the reader is not told.
	 */
	private boolean sendDrawMessage = true;
	private CurlView curlView;

	public BitmapProvider(Context context) {
		super(null);
		mContext = context;
		curPage.pageType = 6;
		curPage.pageNo = 1;
	}

	public void setActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	void setCurlView(CurlView view) {
		curlView = view;
	}

	/** The curl view shows that page now. */
	void onPageShown(int pageType, int pageNo) {
		// Edits curPage in place, so a PageInfo taken from getCurPageInfo follows the later pages.
		curPage.pageType = pageType;
		curPage.pageNo = pageNo;
		if (sendDrawMessage && mListener != null)
			mListener.onPageChanged(pageType, pageNo);
	}

	public PageInfo getCurPageInfo() {
		return curPage;
	}

	public int getCurrentPageNo() {
		return curPage.pageNo;
	}

	/** The words of the page in view (the engine gives none). */
	public PageWordInfo getCurrentPageInfo(boolean refresh) {
		return new PageWordInfo();
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}

	public void setmEpubNoteXmlParser(NoteXmlParserEpub parser) {
		epubNoteXmlParser = parser;
	}

	/** Whether the page in view is drawn again when it changes (false while a book is laid out). */
	public void setDrawCurrentPageStates(boolean draw) {
		drawCurrentPage = draw;
	}

	/** Whether the reader is told of page changes. */
	public void setSendDrawMessageStates(boolean send) {
		sendDrawMessage = send;
	}

	/** The e-book's page count is known (finished true): the page in view is drawn again. */
	public void refreshOnTotalPage(boolean finished) {
		// Both flags are turned back on before the jump, so the redraw it causes is reported to
		// the reader.
		initBookPageCount();
		drawCurrentPage = true;
		sendDrawMessage = true;
		toCurPage();
	}

	/** Shows the page in view again. */
	public void toCurPage() {
		if (curlView != null)
			curlView.gotoPage(curPage.pageType, curPage.pageNo, true);
	}

	public void clearAllCache() {
	}

	/** Draws every page again (after a change of skin or of day and night). */
	public void reloadAllCachePages() {
		if (curlView != null && drawCurrentPage)
			curlView.onDrawView();
	}
}
