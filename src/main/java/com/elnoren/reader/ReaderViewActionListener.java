/*
 * Callbacks that the page views in this document make into the reader screen. The gesture hooks
 * return a boolean that tells the caller whether the reader took the event; the other methods
 * carry page and loading notices and requests to show bars, hints and dialogs. ReaderViewEx and
 * GridInputProcessorCurl ask the gesture hooks first and turn pages themselves only when those
 * return false.
 */
package com.elnoren.reader;

import android.os.Message;
import android.view.MotionEvent;

import com.elnoren.reader.document.NoteInfo;

/** The reader screen's answers to its page views, popups and note views. */
public interface ReaderViewActionListener {
	void onDeleteAllBookmarks();

	void onDeleteBookmark(int pageType, int pageNo);

	void onBookmarkSel(int pageType, int pageNo, String record);

	void onAddBookmark(String title);

	void onCategoryChange(int pageType, int pageNo);

	int onActionZoom(int zoom);

	void onPageChanged(int pageType, int pageNum);

	void onImgInfoChange(int left, int top, float width, float height, float scale);

	void onUpdatePdfNote(int pageType, int pageNum);

	void onClearPdfNote(int pageType, int pageNum);

	/**
	 * Called on each drag step with the latest event; returning true stops the calling view from
	 * turning the page for that step.
	 */
	boolean onActionMove(MotionEvent e);

	boolean onActionUp(MotionEvent e);

	/**
	 * Asked first on a confirmed single tap. When it and onScreenTapUp both return false, the
	 * callers turn the page or toggle the tool bars themselves.
	 */
	boolean onActionSingleTapUp(MotionEvent e);

	boolean onActionLongPress(MotionEvent e);

	boolean isTouchNoteTag(MotionEvent e, int type);

	/**
	 * The page views pass -1 here for a tap in the middle band of the page.
	 */
	void onActionViewToolBar(int visible);

	void onActionHideToolBar();

	boolean onScreenTapUp(MotionEvent e);

	NoteInfo isTouchEpubPageNote(int sx, int sy);

	void onTouchEpubPageNote(NoteInfo pn);

	void onSaveComplete(boolean saved, int sleepNum);

	void showInterImage(String interImageName);

	/**
	 * ReaderViewEx calls this with type 2, state 0 and a null hint when no later page is left.
	 */
	void onActionShowHint(int type, int state, String hint);

	void onActionViewRefresh();

	/**
	 * Given View.VISIBLE when a page load starts and View.GONE once its bitmap is set.
	 */
	void onActionViewLoading(int visible);

	void onActionViewLightnessBar(int visible);

	void onActionViewGotoPageDialog(int left, int top);

	void onActionPageInfoChange(int pageType, int pageNum, int totalPage);

	void onActionGotoPage(int type, int pageIndex);

	void onActionAfterZoomFont();

	void onActionRefreshNotePosition(int displayWidth, int displayHeight);

	void onActionZoomPageEnd(boolean flag);

	void onActionNoteModeChange(boolean flag);

	void onScreenCloseModeChange(int scMode);

	void onPageModeChange(int pageMode);

	void onReadModeChange(int index);

	void onLightnessValueChange(int progress);

	void onLightnessChangeEnd();

	/** which 1: the note colour is value; which 2: the line width is lineSizes[value]. */
	void onNoteAttrChange(int which, int value);

	void onNotifyMessage(Message msg);
}
