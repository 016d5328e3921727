/*
 * Draws one month as a grid of seven columns and as many rows as the month spans, taking dates and
 * data flags from the helper set through setmHelper; until it is set, layout and drawing skip the
 * grid. initCells runs on every layout, month change and reFresh, reloading the frame bitmaps and
 * rebuilding every Cell, colored by whether the day belongs to the shown month and has data. A
 * touch on a shown-month cell with data calls the listener and records selectedDay, which onDraw
 * highlights. Day numbers are drawn only for cells of the shown month.
 */
package com.zenrolio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrolio.R;

public class CalendarGrid extends View {
	/**
	 * Values for DayInfo.whichMonth.
	 */
	public static final int PREVIOUS_MOUNT = -1;
	public static final int CURRENT_MOUNT = 0;
	public static final int NEXT_MOUNT = 1;
	
	protected OnCellTouchListener mOnCellTouchListener;
	protected Bitmap calendarFrameTop; // 月份月框顶部
	protected Bitmap calendarFrameLeft; // 月份月框左边
	protected Bitmap cellFrame; // 日期小格的边框   
	public Drawable background; // 日期背景   
	public Drawable cellSelectedBackground; // 日期被选择后的背景   
	/**
	 * Sized [rows of this month][7] by initCalendarFrame and replaced on each initCells.
	 */
	protected Cell[][] mCells;
	protected Cell mToday = null;
	protected int mHeight;// 格子view的高
	protected int mWidth;// 格子view的宽
	protected int cellWidth;
	protected int cellHeight;
	protected int cellTextSizeSelected;
	protected int cellTextSizeNormal;
	/**
	 * While null, initCells and onDraw return early; the getters and navigation methods
	 * dereference it directly.
	 */
	protected MyMonthDisplayHelper mHelper;
	/**
	 * Compared by date in isSelectedDay, so the highlight survives the cell rebuilds done by
	 * initCells.
	 */
	private Cell selectedDay = null; // 坐标可选中的当前格
	protected boolean thisMonthOnly = true;

	public CalendarGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initCalendarView();
	}

	public CalendarGrid(Context context) {
		this(context, null);
	}

	public CalendarGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Loads only what depends on cell size; the frame bitmaps that depend on the row count are
	 * loaded in initCalendarFrame.
	 */
	protected void initCalendarView() {
		Resources res = getResources();
		cellHeight = (int) res.getDimension(R.dimen.cell_height);
		cellWidth = (int) res.getDimension(R.dimen.cell_width);
		cellTextSizeNormal = (int) res.getDimension(R.dimen.cell_text_size_normal);
		cellTextSizeSelected = (int) res.getDimension(R.dimen.cell_text_size_selected);
		cellFrame = decodeBitmapResource(res, R.drawable.cell_frame,  cellWidth, cellHeight);
		cellSelectedBackground = res.getDrawable(R.drawable.cell_selected_background);
	}

	/**
	 * A zero width or height keeps the source size on that axis; the source is recycled only when
	 * scaling produced a different bitmap, since the two may be the same object.
	 */
	public Bitmap decodeBitmapResource(Resources res, int id, int width, int height) {
		Bitmap temp = BitmapFactory.decodeResource(res, id);
		Bitmap bmp = Bitmap.createScaledBitmap(temp, width == 0 ? temp.getWidth() : width,
				height == 0 ? temp.getHeight() : height, false);

		if (bmp != temp) {
			temp.recycle();
		}
		return bmp;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Cells are rebuilt on every layout pass, before the superclass layout runs.
		initCells();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Grid size is seven cells wide and rows × cellHeight tall, e.g. 5 rows of 40 gives 200; the
	 * top frame is stretched to the grid width and the left frame to the grid height, each keeping
	 * its natural thickness.
	 */
	protected void initCalendarFrame() {
		Resources res = getResources();
		mWidth = cellWidth * 7;
		mHeight = cellHeight * getRowsInThisMonth();
		calendarFrameTop = decodeBitmapResource(res, R.drawable.calendar_frame_top,
				mWidth, 0);
		calendarFrameLeft = decodeBitmapResource(res, R.drawable.calendar_frame_left,
				0,  mHeight);
		background = res.getDrawable(R.drawable.calendar_grid_background);
		background.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mWidth,
				getPaddingTop() + mHeight);

		mCells = new Cell[getRowsInThisMonth()][7];
	}
	class DayInfo {
		public int day;
		public int whichMonth; // -1 for previous, 0 for this month, 1 for next

		public DayInfo(int day, int whichMonth) {
			this.day = day;
			this.whichMonth = whichMonth;
		}
		
		/**
		 * Defaults to -1, the PREVIOUS_MOUNT value.
		 */
		public DayInfo(int day ) {
			this(day, -1);
		}
		
	}
	
	/**
	 * Classifies a fixed 6×7 table of helper digits, but only the first mCells.length rows become
	 * cells, so a sixth row is ignored when the month spans five.
	 */
	protected void initCells() {
		if (mHelper == null){
			return;
		}
		initCalendarFrame();
		DayInfo[][] tmp = new DayInfo[6][7];
		for (int i = 0; i < tmp.length; i++) {
			int[] digits = mHelper.getDigitsForRow(i);
			for (int d = 0; d < digits.length; d++) {
				if (mHelper.isWithinCurrentMonth(i, d)){
					tmp[i][d] = new DayInfo(digits[d],CURRENT_MOUNT);
				} else {
					// Out-of-month digits in the first row come before day 1, so they belong to
					// the previous month; in any later row they follow the last day.
					if(i==0){
						tmp[i][d] = new DayInfo(digits[d]);
					} else {
						tmp[i][d] = new DayInfo(digits[d],NEXT_MOUNT);
					}
				}
			}
		}
		// Bound moves one cell right per column; at each row end it moves down one cellHeight and
		// its horizontal edges are reset to column 0, so the horizontal padding added by offset is
		// overwritten.
		Rect Bound = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + cellWidth, getPaddingTop() + cellHeight);
		for (int week = 0; week < mCells.length; week++) // 行
		{
			for (int day = 0; day < mCells[week].length; day++) // 0~6
			{
				initSelectCalendarCells(tmp, Bound, week, day);
				Bound.offset(cellWidth, 0);
			}
			Bound.offset(getPaddingLeft(), cellHeight);
			Bound.left = getPaddingLeft();
			Bound.right = getPaddingLeft() + cellWidth;
		}
	}

	/**
	 * Each cell gets its own Rect copy because Bound keeps moving. Shown-month days are blue with
	 * data and gray without; previous-month days are gray and next-month days light gray, labelled
	 * with the helper month minus or plus one.
	 */
	protected void initSelectCalendarCells(DayInfo[][] tmp, Rect Bound,
			int week, int day) {
		if ((tmp[week][day].whichMonth==CURRENT_MOUNT)) {
			if (mHelper.hasData(tmp[week][day].day)) { // days with data in blue, others in gray
				mCells[week][day] = new BlueCell(mHelper.getYear(),
						mHelper.getMonth(), tmp[week][day].day,
						new Rect(Bound), cellTextSizeNormal);
			} else {
				mCells[week][day] = new GrayCell(mHelper.getYear(),
						mHelper.getMonth(), tmp[week][day].day,
						new Rect(Bound), cellTextSizeNormal);
			}
		} else {
			if (tmp[week][day].whichMonth==PREVIOUS_MOUNT) {
				mCells[week][day] = new GrayCell(mHelper.getYear(),
						mHelper.getMonth() - 1, tmp[week][day].day,
						new Rect(Bound), cellTextSizeNormal);
			} else {
				mCells[week][day] = new LTGrayCell(mHelper.getYear(),
						mHelper.getMonth() + 1, tmp[week][day].day,
						new Rect(Bound), cellTextSizeNormal);
			}
		}
	}

	/**
	 * Alternative classification that colors shown-month days in columns 0 and 6 red and the rest
	 * with the base Cell.
	 */
	protected void initNormalCalendarCells(DayInfo[][] tmp, Rect Bound, int week, int day){
		if ((tmp[week][day].whichMonth==CURRENT_MOUNT)) {
			if (day==0 || day==6) { // columns 0 and 6 in red
				mCells[week][day] = new RedCell(mHelper.getYear(),
						mHelper.getMonth(), tmp[week][day].day,
						new Rect(Bound), cellTextSizeNormal);
			} else {
				mCells[week][day] = new Cell(mHelper.getYear(),
						mHelper.getMonth(), tmp[week][day].day,
						new Rect(Bound), cellTextSizeNormal);
			}
		} else {
			if (tmp[week][day].whichMonth==PREVIOUS_MOUNT) {
				mCells[week][day] = new GrayCell(mHelper.getYear(),
						mHelper.getMonth() - 1, tmp[week][day].day,
						new Rect(Bound), cellTextSizeNormal);
			} else {
				mCells[week][day] = new LTGrayCell(mHelper.getYear(),
						mHelper.getMonth() + 1, tmp[week][day].day,
						new Rect(Bound), cellTextSizeNormal);
			}
		}
	}
	
	// 触摸事件
	public boolean onTouchEvent(MotionEvent event) {
		// Every cell under the point is tested; only a shown-month cell with data triggers the
		// listener and becomes selected, and the new highlight appears on the next draw. The
		// result always comes from the superclass.
		if (mOnCellTouchListener != null && mCells != null){
			for (Cell[] week : mCells) {
				for (Cell day : week) {
					if (day.hitTest((int) event.getX(), (int) event.getY())){
						// only cells of this month that have data
						if (day.getmMonth() == mHelper.getMonth()
								&& mHelper.hasData(day.getDayOfMonth())){
							mOnCellTouchListener.onTouch(day);
							selectedDay = day;
						}
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public boolean isThisMonthOnly() {
		return thisMonthOnly;
	}

	public void setThisMonthOnly(boolean thisMonthOnly) {
		this.thisMonthOnly = thisMonthOnly;
	}

	public void setOnCellTouchListener(OnCellTouchListener l) {
		mOnCellTouchListener = l;
	}

	/**
	 * Delegates to the helper, which must be set.
	 */
	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}
	
	/**
	 * When the helper cannot move, nothing is rebuilt and false is returned; otherwise cells are
	 * rebuilt and a redraw is requested.
	 */
	public boolean nextMonth() {
		if (!mHelper.nextMonthL()) {
			return false;
		}
		initCells();
		invalidate();
		return true;
	}

	public boolean previousMonth() {
		if (!mHelper.previousMonthL()) {
			return false;
		}
		initCells();
		invalidate();
		return true;
	}

	/**
	 * These query methods only read the helper's neighbouring year or month and do not change the
	 * grid.
	 */
	public int queryPreviousYear() {
		return mHelper.queryPreviousYearL();
	}

	public int queryNextYear() {
		return mHelper.queryNextYearL();
	}

	public int queryNextMonth() {
		return mHelper.queryNextMonthL();
	}

	public int queryPreviousMonth() {
		return mHelper.queryPreviousMonthL();
	}

	public boolean firstDay(int day) {
		return day == 1;
	}

	/**
	 * Compares against the helper's length of the shown month.
	 */
	public boolean lastDay(int day) {
		return mHelper.getNumberOfDaysInMonth() == day;
	}

	/**
	 * Rebuilds cells from the helper's current data and redraws.
	 */
	public void reFresh() {
		initCells();
		invalidate();
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHelper == null) {
			return;
		}
		// Draw order is background, top frame, left frame, then per cell the selection background,
		// the cell frame and the day text, so later layers cover earlier ones.
		background.draw(canvas);
		canvas.drawBitmap(calendarFrameTop, getPaddingLeft(), getPaddingTop(), null);
		canvas.drawBitmap(calendarFrameLeft, getPaddingLeft(), getPaddingTop(), null);

		for (Cell[] week : mCells) {
			for (Cell day : week) {
				if (isSelectedDay(day)) {
					cellSelectedBackground.setBounds(day.getBound());
					cellSelectedBackground.draw(canvas);
					// OR with 0xFFFFFF sets the RGB part to white and keeps the alpha, e.g.
					// 0xFF0096C8 becomes 0xFFFFFFFF.
					day.setTempColor(day.getColor() | 0xFFFFFF);
				} else {
					day.setTempColor(day.getColor());
				}
				canvas.drawBitmap(cellFrame, day.getBound().left, day.getBound().top, null);
				
				// only cells of this month show their day
				if ((day.getmMonth() == mHelper.getMonth() && !thisMonthOnly) || 
					(day.getmMonth() == mHelper.getMonth() && thisMonthOnly))
				{ 
					day.draw(canvas);
				}
			}
		}
	}

	/**
	 * Matches by year, month and day rather than by object, because initCells replaces every Cell.
	 */
	private boolean isSelectedDay(Cell day) {
		return selectedDay != null && selectedDay.getmYear() == day.getmYear()
				&& selectedDay.getmMonth() == day.getmMonth() && selectedDay.getDayOfMonth() == day.getDayOfMonth() ;
	}

	/**
	 * The row index of the last day plus one, e.g. a last day in row 4 gives 5 rows.
	 */
	public int getRowsInThisMonth() {
		return mHelper.getRowOf(mHelper.getNumberOfDaysInMonth()) + 1;
	}
	
	public static interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	/**
	 * Each subclass only fixes the ARGB value passed to setColor.
	 */
	private class RedCell extends Cell {
		public RedCell(int year, int month, int dayOfMonth, Rect bound, float textSize) {
			super(year, month, dayOfMonth, bound, textSize);
			setColor(0xDDDD0000);
		}
	}
	
	private class BlueCell extends Cell {
		public BlueCell(int year, int month, int dayOfMonth, Rect bound, float textSize) {
			super(year, month, dayOfMonth, bound, textSize);
			setColor(0xFF0096C8);
		}
	}
	
	private class GrayCell extends Cell {
		public GrayCell(int year, int month, int dayOfMonth, Rect bound, float textSize) {
			super(year, month, dayOfMonth, bound, textSize);
			setColor(0xFF888888);
		}
	}
	
	private class LTGrayCell extends Cell {
		public LTGrayCell(int year, int month, int dayOfMonth, Rect bound, float textSize) {
			super(year, month, dayOfMonth, bound, textSize);
			setColor(0xFFcccccc);
		}
	}
	
	public MyMonthDisplayHelper getmHelper() {
		return mHelper;
	}

	/**
	 * Setting the helper does not rebuild cells; call reFresh or wait for the next layout.
	 */
	public void setmHelper(MyMonthDisplayHelper mHelper) {
		this.mHelper = mHelper;
	}
	

}
