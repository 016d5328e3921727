/*
 * A calendar widget: it inflates a title bar with previous and next arrows and a year-month label,
 * a day grid and a progress spinner, and it keeps one CalendarData that is shared with a
 * MyMonthDisplayHelper and the grid. Callers first load year, month and day-range lists, then call
 * setDate or calendarDataOk, which builds the helper and hands it to the grid. Each time a
 * neighbouring month is checked, the OnNoDataListener is asked to load whatever data is missing,
 * and the arrows are enabled or dimmed to match. That listener must be set before setDate, because
 * getThisMonthData calls it without a null check.
 */
package com.zenrolio.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrolio.R;

import java.util.List;

/**
 * <pre>
 * 使用时，请先调用   {@link #initYearList(List)}  {@link #setMonthList(int, List)}  {@link #setMonthRange(int, int, List)}
 * 进行初始化。 然后 再调用   {@link #setDate(int, int)}
 * 
 * {@link #calendarDataOk()} 需要在三个list加载好后调用。
 * </pre>
 */
public class CalendarView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {

	protected View mView;

	protected TextView tvYearMonth;

	protected ImageButton ibtnNextMonth;

	protected ImageButton ibtnPreviousMonth;

	protected CalendarGrid calendarGrid;

	protected ProgressBar pbWait;
	protected LinearLayout llCalendarTitle;

	/**
	 * Indexed by calendarGrid.getMonth(), so that value must be 0 to 11; for example, 0 gives "一月
	 * 2020" as the label.
	 */
	protected String months[] = new String[] { "一月", "二月", "三月", "四月", "五月",
			"六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };

	protected MyMonthDisplayHelper mHelper;

	protected OnYearMonthClickListener onYearMonthClickListener;

	protected OnNoDataListener onNoDataListener;

	protected CalendarData calendarData;

	public CalendarView(Context context) {
		super(context);
		initViews(context);
		calendarData = new CalendarData();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		calendarData = new CalendarData();
	}

	/**
	 * 通知控件所有数据已经加载完成
	 */
	public void calendarDataOk() {
		// The helper is built only on the first call, from the current year and month in
		// calendarData. Later calls only hide the spinner, rewrite the title and redraw the grid.
		if (mHelper == null) {
			CalendarData.Year year = calendarData.thisYear();
			mHelper = new MyMonthDisplayHelper(year.year,
					year.thisMonth().month);
			mHelper.setCalendarData(calendarData);
			calendarGrid.setmHelper(mHelper);
			getPreviousMonthData();
		}
		pbWait.setVisibility(View.GONE);
		llCalendarTitle.setVisibility(View.VISIBLE);
		tvYearMonth.setText(months[calendarGrid.getMonth()] + " "
				+ calendarGrid.getYear());
		calendarGrid.reFresh();
	}

	/**
	 * 初始化日历控件的日期
	 * 
	 * @param initYear
	 * @param initMonth
	 */
	public void setDate(int initYear, int initMonth) {
		// Nothing happens unless calendarData accepts the date. When it does, the helper is
		// rebuilt and data is requested for the current month and both of its neighbours.
		if (calendarData.setDate(initYear, initMonth)) {
			CalendarData.Year year = calendarData.thisYear();
			mHelper = new MyMonthDisplayHelper(year.year,
					year.thisMonth().month);
			mHelper.setCalendarData(calendarData);
			calendarGrid.setmHelper(mHelper);
			getThisMonthData();
			getPreviousMonthData();
			getNextMonthData();
			tvYearMonth.setText(months[calendarGrid.getMonth()] + " "
					+ calendarGrid.getYear());
			calendarGrid.reFresh();
		}
	}

	protected void getPreviousMonthData() {
		int y;
		// A negative m means the current year has no earlier month. In that case the previous year
		// is queried, and a negative year means no data exists before it, so the arrow is dimmed
		// and disabled.
		int m= calendarGrid.queryPreviousMonth();
		if (m < 0&&onNoDataListener != null) {
			// 本年已无前一个月，查询前一年
			y = calendarGrid.queryPreviousYear();
			if (y >= 0) {
				// 要求加载月份数据
				onNoDataListener.onNoMonthData(y, -1);
				setImageButtonEnabled(this.ibtnPreviousMonth, true);
			} else {
				// 到头了，不能再向前翻月。
				setImageButtonEnabled(this.ibtnPreviousMonth, false);
			}
		} else {
			// 加载该月的天数据
			onNoDataListener.onNoDayData(calendarGrid.getYear(), m);
			setImageButtonEnabled(this.ibtnPreviousMonth, true);
		}
	}

	protected void getNextMonthData() {
		int y;
		// Mirrors getPreviousMonthData: a negative m sends the search on to the next year, and a
		// negative year disables the next arrow.
		int m= calendarGrid.queryNextMonth();
		if (m < 0&&onNoDataListener != null) {
			// 本年已无后一个月，查询后一年
			y = calendarGrid.queryNextYear();
			if (y >= 0) {
				// 要求加载月份数据
				onNoDataListener.onNoMonthData(y, 1);
				setImageButtonEnabled(this.ibtnNextMonth, true);
			} else {
				// 到头了，不能再向后翻月。
				setImageButtonEnabled(this.ibtnNextMonth, false);
			}
		} else {
			// 加载该月的天数据
			onNoDataListener.onNoDayData(calendarGrid.getYear(), m);
			setImageButtonEnabled(this.ibtnNextMonth, true);
		}
	}

	/**
	 * The state is shown by changing the colour filter on the button's own drawable, so a disabled
	 * arrow looks darker as well as ignoring clicks.
	 */
	protected void setImageButtonEnabled(ImageButton ibtn, boolean enable) {
		if (enable) {
			ibtn.setImageDrawable(getNormalDrawable(ibtn.getDrawable()));
		} else {
			ibtn.setImageDrawable(getDarkerDrawable(ibtn.getDrawable()));
		}
		ibtn.setEnabled(enable);
	}

	protected void getThisMonthData() {
		// 加载当前月的天数据
		this.onNoDataListener.onNoDayData(calendarGrid.getYear(), calendarGrid.getMonth());

	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Because this view is passed as the root, the layout is attached to the widget itself and
		// mView refers to this view.
		mView = inflater.inflate(R.layout.calendar_view, this);

		ibtnPreviousMonth = (ImageButton) mView
				.findViewById(R.id.ibtnPreviousMonth);
		ibtnNextMonth = (ImageButton) mView.findViewById(R.id.ibtnNextMonth);
		tvYearMonth = (TextView) mView.findViewById(R.id.tvYearMonth);
		calendarGrid = (CalendarGrid) mView.findViewById(R.id.calendar);
		pbWait = (ProgressBar) mView.findViewById(R.id.calendarWait);
		llCalendarTitle = (LinearLayout) mView
				.findViewById(R.id.llCalendarTitle);

		this.ibtnNextMonth.setOnClickListener(this);
		this.ibtnPreviousMonth.setOnClickListener(this);
		this.tvYearMonth.setOnClickListener(this);

		this.ibtnNextMonth.setOnTouchListener(this);
		this.ibtnPreviousMonth.setOnTouchListener(this);

		// The next arrow starts disabled. It is enabled later by getNextMonthData or by stepping
		// back a month.
		setImageButtonEnabled(ibtnNextMonth, false);

		// The title stays hidden and the spinner stays visible until calendarDataOk runs.
		this.llCalendarTitle.setVisibility(View.GONE);
		pbWait.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnPreviousMonth: {
			// The label and the opposite arrow change only if the grid really moved. The data
			// check runs either way, so the arrow state is always refreshed.
			if (calendarGrid.previousMonth()) {
				tvYearMonth.setText(months[calendarGrid.getMonth()] + " "
						+ calendarGrid.getYear());
				setImageButtonEnabled(ibtnNextMonth, true);
			}
			getPreviousMonthData();
			break;
		}
		case R.id.ibtnNextMonth: {
			if (calendarGrid.nextMonth()) {
				tvYearMonth.setText(months[calendarGrid.getMonth()] + " "
						+ calendarGrid.getYear());
				setImageButtonEnabled(ibtnPreviousMonth, true);
			}
			getNextMonthData();
			break;
		}
		case R.id.tvYearMonth: {
			if (this.onYearMonthClickListener != null) {
				this.onYearMonthClickListener.onYearMonthClick();
			}
			break;
		}
		default:
			break;
		}
	}

	public void setOnCellTouchListener(CalendarGrid.OnCellTouchListener onCellTouchListener) {
		calendarGrid.setOnCellTouchListener(onCellTouchListener);
	}

	public void setOnYearMonthClickListener(
			OnYearMonthClickListener onYearMonthClickListener) {
		this.onYearMonthClickListener = onYearMonthClickListener;
	}

	public void setOnNoDataListener(OnNoDataListener onNoDataListener) {
		this.onNoDataListener = onNoDataListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// On press, both the background and the image are darkened in place, and ACTION_UP
			// restores them.
			v.setBackgroundDrawable(getDarkerDrawable(v.getBackground()));
			if (v instanceof ImageButton) {
				ImageButton ibtn = (ImageButton) v;
				ibtn.setImageDrawable(getDarkerDrawable(ibtn.getDrawable()));
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundDrawable(getNormalDrawable(v.getBackground()));
			if (v instanceof ImageButton) {
				ImageButton ibtn = (ImageButton) v;
				ibtn.setImageDrawable(getNormalDrawable(ibtn.getDrawable()));
			}
		}
		// Returning false leaves the event unconsumed, so onClick still fires after the press
		// shading.
		return false;
	}

	public Drawable getDarkerDrawable(Drawable drawable) {
		// Each of the R, G and B rows adds -50 to its channel while alpha passes through
		// unchanged. For example, red 200 becomes 150, and channels below 50 clamp to 0. The
		// filter changes the drawable that was passed in, and that same object is returned.
		drawable.setColorFilter(new ColorMatrixColorFilter(
				new float[] { 1.0f, 0.0f, 0.0f, 0.0f, -50.0f, 0.0f, 1.0f,
						0.0f, 0.0f, -50.0f, 0.0f, 0.0f, 1.0f, 0.0f, -50.0f,
						0.0f, 0.0f, 0.0f, 1.0f, 0.0f }));
		return drawable;
	}

	public Drawable getNormalDrawable(Drawable drawable) {
		// The identity matrix puts back the original colours after getDarkerDrawable.
		drawable.setColorFilter(new ColorMatrixColorFilter(new float[] { 1.0f,
				0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
				0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f }));
		return drawable;
	}

	// =================================================================
	// 下层封装,以下服务外部
	// =================================================================

	public interface OnYearMonthClickListener {
		void onYearMonthClick();
	}

	public interface OnNoDataListener {
		void onNoYearData();

		/**
		 * previous is -1 when the month before the shown one is missing and 1 when the following
		 * one is, as sent by getPreviousMonthData and getNextMonthData.
		 */
		void onNoMonthData(int year, int previous);

		/**
		 * 获取天数据。<br>
		 * 获取一天的数据前：应使用 hasData(getDay) 检查 是否{getYear}.{getMonth}.{getDay}已有数据。
		 * @param getYear
		 * @param getMonth
		 */
		void onNoDayData(int getYear, int getMonth);

	}

	public Drawable getSelectCellBackground() {
		return this.calendarGrid.cellSelectedBackground;
	}

	public int getYear() {
		return this.calendarGrid.getYear();
	}

	public int getMonth() {
		return this.calendarGrid.getMonth();
	}

	public void initYearList(List<Integer> yearList) {
		calendarData.initYearList(yearList);
	}

	public boolean hasYearData() {
		// True once initYearList has stored a list; the month and range checks below work the same
		// way for each year and month.
		return calendarData.getYearList() != null;
	}

	public void setMonthList(int year, List<Integer> monthList) {
		calendarData.setMonthList(year, monthList);
	}

	public List<Integer> getMonthList(int year) {
		return calendarData.getMonthListI(year);
	}

	public List<Integer> getYearList() {
		return calendarData.getYearListI();
	}

	public boolean hasMonthData(int year) {
		return calendarData.getMonthList(year) != null;
	}

	public boolean hasDayRanges(int year, int month) {
		return calendarData.getDayRangeList(year, month) != null;
	}

	public void setMonthRange(int year, int month, List<Integer> dayRangeList) {
		calendarData.setMonthRange(year, month, dayRangeList);
	}

}
