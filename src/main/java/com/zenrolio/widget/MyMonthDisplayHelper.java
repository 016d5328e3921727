package com.zenrolio.widget;

import android.util.MonthDisplayHelper;

/**
 * MonthDisplayHelper that only moves between months present in the
 * Calendar Data.
 */
public class MyMonthDisplayHelper extends MonthDisplayHelper {
	protected CalendarData calendarData;

	public MyMonthDisplayHelper(int year, int month) {
		super(year, month);
	}

	public MyMonthDisplayHelper(int year, int month, int weekStartDay) {
		super(year, month, weekStartDay);
	}

	/**
	 * Moves back to the previous month that has data, if there is one.
	 * 
	 * @return true if such a month was reached
	 */
	public boolean previousMonthL() {
		// calendarData must be set with setCalendarData before this runs.
		CalendarData.Year thisYear = calendarData.thisYear();
		int month = thisYear.previousMonth();
		// Years with no earlier month are skipped, landing on the last month of the nearest
		// earlier year that has data.
		while (month < 0) {
			thisYear = calendarData.previousYearL();
			if (thisYear == null) {
				// 说明没有了
				return false;
			} else{
				month = thisYear.lastMonth();
			}
		}
		int y ;
		int m ;
		// The base helper is stepped one month at a time until it reaches the target year and
		// month found above.
		while( true){
			y = thisYear.year;
			m = month;
			if (y == getYear() && m == getMonth()) {
				return true;
			}
			previousMonth();
			// Stepping past the target year means the target was missed, so false is returned.
			if ( y>getYear()) {
				return false;
			}
		}
	}

	public int queryPreviousYearL() {
		return this.calendarData.queryPreviousYear();
	}

	public int queryNextYearL() {
		return this.calendarData.queryNextYear();
	}

	public int queryPreviousMonthL() {
		CalendarData.Year thisYear = calendarData.thisYear();
		return thisYear.queryPreviousMonth();
	}

	public int queryNextMonthL() {
		CalendarData.Year thisYear = calendarData.thisYear();
		return thisYear.queryNextMonth();
	}

	/**
	 * Moves forward to the next month that has data, if there is one.
	 * 
	 * @return true if such a month was reached
	 */
	public boolean nextMonthL() {
		CalendarData.Year thisYear = calendarData.thisYear();
		int month = thisYear.nextMonth();
		// Years with no later month are skipped, landing on the first month of the nearest later
		// year that has data.
		while (month < 0) {
			thisYear = calendarData.nextYearL();
			if (thisYear == null) {
				// 说明没有了
				return false;
			}else{
				month = thisYear.firstMonth();
			}
		}
		int y ;
		int m ;
		while( true){
			y = thisYear.year;
			m = month;
			if (y == getYear() && m == getMonth()) {
				return true;
			}
			nextMonth();
			// Stepping beyond the target year means the target was missed, so false is returned.
			if ( y<getYear()) {
				return false;
			}
		}
	}

	public CalendarData getCalendarData() {
		return calendarData;
	}

	public void setCalendarData(CalendarData calendarData) {
		this.calendarData = calendarData;
	}

	public boolean hasData(int day) {
		return calendarData.hasData(day);
	}
}
