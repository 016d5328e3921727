/*
 * Holds one stroke in two phases. While drawing, the points are raw screen coordinates and the
 * min/max fields track their bounds. liberalUp then rewrites the same points in place, relative to
 * the corner, and from then on getPagePoints adds back mLeft, mTop and the drag. The saved-line
 * constructor goes straight to the second phase. Calls must come in order: liberalStart1, any
 * number of liberalMove1, then liberalUp once.
 */
package com.zenrolio.reader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A free-hand line note. While the pen moves (liberalStart1, liberalMove1) its points are kept in
 * screen pixels; liberalUp turns them into page units relative to the line's top-left corner,
 * which is what its NoteLayer draws (drawPoints1) and the note file keeps (getPagePoints).
 */
public class LiberalLine {
	private ArrayList<PointF> mPoints = new ArrayList<PointF>();
	/**
	 * Screen-pixel bounds of the raw points. liberalStart1 sets them and liberalMove1 widens them.
	 * liberalUp does not change them, and for a saved line they stay 0.
	 */
	private float mMinX, mMinY, mMaxX, mMaxY;
	/**
	 * This is 0 until setBorder is called, and then the redraw areas get only the 2-pixel margin.
	 */
	private int mBorder;
	/** the page's top-left corner on screen when the line was drawn */
	private float mPageLTX, mPageLTY;
	/** the zoom the line was drawn at */
	private float mZoom = 1f;
	/** the line's top-left corner on the page, in page units */
	private float mLeft, mTop;
	/** how far the line's corner lies right of its layer's left edge, in pixels at mZoom */
	private float mOffsetX;
	/** how far the note was dragged from where it was made, in page units */
	private float mMoveX, mMoveY;

	public LiberalLine() {
	}

	/**
	 * A saved line: its corner on the page and its points in page units (x, y pairs).
	 */
	public LiberalLine(float left, float top, float[] pagePoints) {
		// Subtracting the corner gives the same relative form that liberalUp produces: with left
		// 10 and top 20, the point (15, 27) is kept as (5, 7). An odd-length array drops its last
		// value. mZoom stays 1 and the drag stays 0.
		mLeft = left;
		mTop = top;
		for (int i = 0; i + 1 < pagePoints.length; i += 2) {
			mPoints.add(new PointF(pagePoints[i] - left, pagePoints[i + 1] - top));
		}
	}

	/** The pen goes down at x, y (screen pixels). */
	public void liberalStart1(float x, float y, float zoom, float pageLTX,
			float pageLTY) {
		// Clearing lets the object be reused for a new stroke; the first point sets both min and
		// max until the pen moves.
		mPoints.clear();
		mPoints.add(new PointF(x, y));
		mMinX = mMaxX = x;
		mMinY = mMaxY = y;
		mZoom = zoom;
		mPageLTX = pageLTX;
		mPageLTY = pageLTY;
		// A new stroke starts with no layer offset and no drag.
		mOffsetX = 0;
		mMoveX = 0;
		mMoveY = 0;
	}

	/**
	 * The pen moves to x, y (screen pixels); returns the area to redraw for the new piece, or null
	 * when the pen did not move.
	 */
	public Rect liberalMove1(float x, float y, float zoom, float pageLTX,
			float pageLTY) {
		// liberalStart1 must have run first: with no points, get(-1) throws.
		PointF last = mPoints.get(mPoints.size() - 1);
		// Exact repeats are skipped, so the list never holds the same point twice in a row.
		if (last.x == x && last.y == y) {
			return null;
		}
		mPoints.add(new PointF(x, y));
		mMinX = Math.min(mMinX, x);
		mMinY = Math.min(mMinY, y);
		mMaxX = Math.max(mMaxX, x);
		mMaxY = Math.max(mMaxY, y);
		// The margin is the pen width scaled by zoom, plus 2. With border 4 at zoom 1.5 it is 8,
		// so a piece from (100,50) to (110,40) returns Rect(92,32,118,58).
		int border = (int) (mBorder * zoom) + 2;
		return new Rect((int) Math.min(last.x, x) - border,
				(int) Math.min(last.y, y) - border, (int) Math.max(last.x, x)
						+ border, (int) Math.max(last.y, y) + border);
	}

	/** The pen width, which widens the areas liberalMove1 returns. */
	public void setBorder(int border) {
		mBorder = border;
	}

	/** Draws the line being made (screen points). */
	public void draw(Canvas canvas, Paint paint) {
		// Only right before liberalUp, while the points are still screen pixels. A single point
		// draws nothing, because the loop starts at the second point.
		for (int i = 1; i < mPoints.size(); i++) {
			PointF a = mPoints.get(i - 1);
			PointF b = mPoints.get(i);
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}

	/**
	 * The pen is lifted: the points become page units relative to the corner sx, sy (screen
	 * pixels, the line's smallest x and y).
	 */
	public void liberalUp(float zoom, float sx, float sy) {
		mZoom = zoom;
		// This uses the page corner saved by liberalStart1. For example, sx 250 with the page
		// corner at 50 and zoom 2 gives mLeft (250-50)/2 = 100.
		mLeft = (sx - mPageLTX) / zoom;
		mTop = (sy - mPageLTY) / zoom;
		// The points are changed in place, so a second call would scale them again. With sx 250,
		// sy 80 and zoom 2, the point (260, 90) becomes (5, 5).
		for (PointF p : mPoints) {
			p.set((p.x - sx) / zoom, (p.y - sy) / zoom);
		}
		mOffsetX = 0;
	}

	/**
	 * Draws the finished line in its layer: at the given zoom, padding pixels in from the layer's
	 * edges, shifted by origin when one is given.
	 */
	public void drawPoints1(Canvas canvas, Paint paint, PointF origin,
			int padding, float zoom) {
		// mOffsetX is in pixels at the zoom the line was drawn at, so it is rescaled to the
		// current zoom. An offset of 20 drawn at zoom 2, shown at zoom 1 with padding 5, gives ox
		// = 5 + 10 = 15.
		float ox = padding + mOffsetX / mZoom * zoom;
		float oy = padding;
		if (origin != null) {
			ox += origin.x;
			oy += origin.y;
		}
		for (int i = 1; i < mPoints.size(); i++) {
			PointF a = mPoints.get(i - 1);
			PointF b = mPoints.get(i);
			// Each relative point is scaled and then shifted: (5,5) at zoom 3 with ox 15 and oy 5
			// lands at (30,20).
			canvas.drawLine(a.x * zoom + ox, a.y * zoom + oy, b.x * zoom + ox,
					b.y * zoom + oy, paint);
		}
	}

	/** The note was dragged dx, dy page units from where it was made. */
	public void updatePoints(float dx, float dy) {
		// These values replace the earlier drag rather than adding to it, so dx and dy must be the
		// total distance since the note was made.
		mMoveX = dx;
		mMoveY = dy;
	}

	/** The points on the page (page units, x, y pairs), as the note file keeps them. */
	public float[] getPagePoints() {
		// Two floats per point, in the same order as the points; a line with no points gives an
		// empty array.
		float[] pts = new float[mPoints.size() * 2];
		for (int i = 0; i < mPoints.size(); i++) {
			PointF p = mPoints.get(i);
			// Corner plus drag plus relative point: mLeft 100, mMoveX 10 and x 5 give 115.
			pts[i * 2] = mLeft + mMoveX + p.x;
			pts[i * 2 + 1] = mTop + mMoveY + p.y;
		}
		return pts;
	}

	public float getMinX() {
		return mMinX;
	}

	public float getMinY() {
		return mMinY;
	}

	public float getMaxX() {
		return mMaxX;
	}

	public float getMaxY() {
		return mMaxY;
	}

	public float getmOffsetX() {
		return mOffsetX;
	}

	public void setmOffsetX(float mOffsetX) {
		this.mOffsetX = mOffsetX;
	}
}
