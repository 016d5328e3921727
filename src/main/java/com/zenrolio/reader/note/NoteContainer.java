/*
 * Keeps two pools for each kind of layer: a cache of spare views that are already children, and an
 * in-use list for the page shown. reloadPage resets every in-use layer and returns it to its
 * cache. NoteXmlParser.loadPage then pops from the caches, growing them when they are empty, and
 * refills the in-use lists. Position state is written only by mHandler and read by the layers
 * through the getters below. Without mXmlParser, pages load nothing and new notes are not written
 * to the file.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The layer over the page that holds the saved notes of the page in view: a NoteLayer for each
 * drawn mark and a TagLayer for each tag, taken from caches of spare layers. It follows the page:
 * the reader view posts where the page lies and its zoom to mHandler (what 1), and tells
 * notifyPageChanged when another page is shown, which brings that page's notes from mXmlParser.
 */
public class NoteContainer extends RelativeLayout {
	public NoteXmlParser mXmlParser;
	public String mSsid;
	public String mBookPath;
	public String mHomeFolderPath;
	/** the reader's bottom tool bar, hidden while a tag is edited */
	public View mToolBarBottom;
	/** false while the note pen ignores the touch, so it goes on to the page below */
	public boolean mHoldEvent;
	/** true while the page is zoomed; the layers set it back at zoom 1 */
	public boolean mIsZooming;

	public LinkedList<NoteLayer> mMarkCache = new LinkedList<NoteLayer>();
	public List<NoteLayer> mMarkInUseList = new ArrayList<NoteLayer>();
	public LinkedList<TagLayer> mTagCache = new LinkedList<TagLayer>();
	public List<TagLayer> mTagInUseList = new ArrayList<TagLayer>();
	/** the notes added on this page, last one last, for undo */
	private LinkedList<INoteLayer> mUndoList = new LinkedList<INoteLayer>();

	/** the page shown (-1 none yet) */
	int mPageNo = -1;
	int mPageType = -1;

	private NoteView mNoteView;
	/**
	 * Changed in place with set, so the object returned by getPageLTPoint always reflects the
	 * latest message.
	 */
	private PointF mPageLTPoint = new PointF();
	private float mZoomCurValue = 1f;
	/**
	 * Changes only when a zoom-1 message brings a new x; until then it is 0.
	 */
	private float mBookOffsetX;
	private int mPageWidth;
	private int mPageHeight;

	/**
	 * what 1: obj is a list of the page's top-left corner (PointF) and its zoom (Float), and may
	 * go on with the page's width and height on screen (Float each).
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			// obj must be a List whose first two items are a PointF and a Float; anything else
			// throws at these casts.
			List<?> list = (List<?>) msg.obj;
			PointF lt = (PointF) list.get(0);
			float zoom = (Float) list.get(1);
			mPageLTPoint.set(lt);
			mZoomCurValue = zoom;
			if (list.size() >= 4) {
				// Screen size divided by zoom gives the zoom-1 size, truncated to int: 1200 at
				// zoom 1.5 is stored as 800.
				mPageWidth = (int) ((Float) list.get(2) / zoom);
				mPageHeight = (int) ((Float) list.get(3) / zoom);
			}
			// This is exact float equality, so only a zoom of exactly 1f counts as not zooming.
			mIsZooming = zoom != 1f;
			if (mNoteView != null) {
				mNoteView.setmZoomCurValue(zoom);
				mNoteView.resetPaint();
			}
			// At zoom 1 the page rests at its place: the layers are laid out from there.
			if (zoom == 1f && lt.x != mBookOffsetX) {
				// After this, getLayerOffsetX is 0 at rest. The rebuilt layers are placed by
				// loadPage, so the onChange loops below are skipped for this message.
				mBookOffsetX = lt.x;
				reloadPage();
				return;
			}
			// Otherwise each layer repositions itself from the zoom and from how far the page has
			// moved away from rest.
			for (NoteLayer nl : mMarkInUseList) {
				nl.onChange(zoom, getLayerOffsetX(), getLayerOffsetY());
			}
			for (TagLayer tl : mTagInUseList) {
				tl.onChange(zoom, getLayerOffsetX(), getLayerOffsetY());
			}
		}
	};

	public NoteContainer(Context context) {
		super(context);
	}

	public NoteContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The reader turns the drawing cache of the note layers on. */
	@Override
	public void setChildrenDrawingCacheEnabled(boolean enabled) {
		// ViewGroup declares this method protected; overriding it here makes it public while
		// keeping the same behaviour.
		super.setChildrenDrawingCacheEnabled(enabled);
	}

	/** The layers place themselves; after a layout pass they go back to where the page has them. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// onChange runs after super.onLayout, so each layer's own placement replaces the position
		// given by the layout pass.
		super.onLayout(changed, l, t, r, b);
		for (NoteLayer nl : mMarkInUseList) {
			nl.onChange(mZoomCurValue, getLayerOffsetX(), getLayerOffsetY());
		}
		for (TagLayer tl : mTagInUseList) {
			tl.onChange(mZoomCurValue, getLayerOffsetX(), getLayerOffsetY());
		}
	}

	public void setmNoteView(NoteView noteView) {
		mNoteView = noteView;
	}

	/** Another page is shown: its notes replace those of the page before. */
	public void notifyPageChanged(int pageNo, int pageType) {
		// There is no check for the same page, so calling this for the page already shown still
		// reloads it and clears the undo list.
		mPageNo = pageNo;
		mPageType = pageType;
		reloadPage();
	}

	/** Puts every layer back in its cache and shows the notes that the file holds for the page. */
	protected void reloadPage() {
		// All layers go back to the caches before loadPage pops from them. The same views are
		// reused, and new ones are added only when a page has more notes than the caches hold.
		for (NoteLayer nl : mMarkInUseList) {
			nl.reset();
			mMarkCache.add(nl);
		}
		mMarkInUseList.clear();
		for (TagLayer tl : mTagInUseList) {
			tl.reset();
			mTagCache.add(tl);
		}
		mTagInUseList.clear();
		mUndoList.clear();
		// A page of -1 means none has been shown yet, so nothing loads before notifyPageChanged.
		// The number and type are passed as strings because the file's attributes are compared as
		// strings.
		if (mXmlParser != null && mPageNo >= 0) {
			mXmlParser.loadPage(String.valueOf(mPageNo), String.valueOf(mPageType));
		}
	}

	/** Adds a spare mark layer to the cache. */
	public void addMarkCache() {
		// Added as a child at once, with a 1x1 placeholder size, so a layer popped from the cache
		// needs no addView.
		NoteLayer nl = new NoteLayer(getContext());
		addView(nl, new RelativeLayout.LayoutParams(1, 1));
		mMarkCache.add(nl);
	}

	/** Adds a spare tag layer to the cache. */
	public void addTagCache() {
		TagLayer tl = new TagLayer(getContext());
		addView(tl, new RelativeLayout.LayoutParams(1, 1));
		mTagCache.add(tl);
	}

	/** A mark just drawn on this page: shown, written to the note file, and undoable. */
	public void addMarkInUse(NoteLayer nl) {
		// append files the mark under mPageNo and mPageType, so notifyPageChanged must have run
		// before any mark is added.
		mMarkInUseList.add(nl);
		mUndoList.add(nl);
		if (mXmlParser != null) {
			mXmlParser.append(String.valueOf(mPageNo), String.valueOf(mPageType), nl, null);
		}
		nl.show();
		nl.invalidate();
	}

	/** A tag just written on this page: shown, written to the note file, and undoable. */
	public void addTagInUse(TagLayer tl) {
		// Unlike addMarkInUse, this does not show or invalidate the tag.
		mTagInUseList.add(tl);
		mUndoList.add(tl);
		if (mXmlParser != null) {
			mXmlParser.append(String.valueOf(mPageNo), String.valueOf(mPageType), null, tl);
		}
	}

	/** Deletes the last note added on this page that is still there. */
	public void undo() {
		// Entries that are no longer in use are dropped and skipped. So each call deletes at most
		// one note, and nothing happens when the list is empty.
		while (!mUndoList.isEmpty()) {
			INoteLayer layer = mUndoList.removeLast();
			if (mMarkInUseList.contains(layer) || mTagInUseList.contains(layer)) {
				layer.delete();
				return;
			}
		}
	}

	/** The page's top-left corner in this view. */
	public PointF getPageLTPoint() {
		return mPageLTPoint;
	}

	/** Where the page's left edge rests at zoom 1. */
	public float getBookOffsetX() {
		return mBookOffsetX;
	}

	/** How far the page is moved from where it rests (zoomed or scrolled). */
	public float getLayerOffsetX() {
		// A page that rests at x 40 and is now at x 10 gives -30.
		return mPageLTPoint.x - mBookOffsetX;
	}

	public float getLayerOffsetY() {
		// No resting y is kept, so the whole top coordinate counts as the offset.
		return mPageLTPoint.y;
	}

	/** The page's width at zoom 1 (0 until the reader view has placed a page). */
	public int getmPageWidth() {
		return mPageWidth;
	}

	public int getmPageHeight() {
		return mPageHeight;
	}

	/** The page's width on screen at the current zoom. */
	public float getCurBookWidth() {
		// The zoom-1 width times the current zoom: 800 at zoom 1.5 gives 1200.
		return mPageWidth * mZoomCurValue;
	}

	public float getCurBookHeight() {
		return mPageHeight * mZoomCurValue;
	}

	/**
	 * Package-private; NoteXmlParser.loadPage reads it to place the layers it builds.
	 */
	float getmZoomCurValue() {
		return mZoomCurValue;
	}
}
