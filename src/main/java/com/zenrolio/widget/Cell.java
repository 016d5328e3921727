/*
 * Holds one calendar day's date, bound rectangle and colours. A grid calls draw to paint the day
 * number centred in the bound and hitTest to map a touch to a cell. setTempColor changes only the
 * colour of later draws, while setColor resets both colours.
 */
package com.zenrolio.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One day of the calendar grid: its date, the rectangle it fills and the colour its number is
 * drawn in. The month is 0-based as in Calendar, and may lie outside 0..11 for the days of the
 * months before and after.
 */
public class Cell {
	protected Rect mBound = null;
	protected int mYear;
	protected int mMonth;
	protected int mDayOfMonth = 1;
	/**
	 * Anti-aliased, sub-pixel text, so small day numbers stay smooth.
	 */
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	/** The cell's own colour */
	protected int mColor = Color.BLACK;
	/** The colour of the next draw, e.g. white on the selected day */
	protected int mTempColor = Color.BLACK;

	public Cell(int year, int month, int dayOfMonth, Rect rect, float textSize) {
		mYear = year;
		mMonth = month;
		mDayOfMonth = dayOfMonth;
		// The rect is kept, not copied, so changing it moves the cell.
		mBound = rect;
		mPaint.setTextSize(textSize);
		// Centre alignment makes the x passed to drawText the middle of the text.
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Draws the day number in the middle of the cell in the current temporary colour */
	public void draw(Canvas canvas) {
		mPaint.setColor(mTempColor);
		// ascent is negative and descent positive, so this centres the glyphs vertically. For
		// example, ascent -30 and descent 8 put the baseline 11 below centerY.
		float baseline = mBound.centerY() - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX(), baseline, mPaint);
	}

	public boolean hitTest(int x, int y) {
		// Rect.contains includes left and top but excludes right and bottom, so two cells sharing
		// an edge never both match.
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
		// Setting the own colour also ends any temporary colour.
		mTempColor = color;
	}

	public void setTempColor(int color) {
		mTempColor = color;
	}

	public int getmYear() {
		return mYear;
	}

	public int getmMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}
}
