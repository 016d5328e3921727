/*
 * Holds a list of years, each optionally holding a list of months, each holding inclusive day
 * ranges, plus a cursor made of the current year index (locationY) and each year's current month
 * index (locationM). Callers must call initYearList first, then setMonthList for a year, then
 * setMonthRange for its months; lookups before those steps either return null or throw. Navigation
 * methods (previousYearL, nextYearL, setDate, Year.previousMonth/nextMonth) move the cursor, while
 * the query methods only peek at neighbours. hasData answers for the month under the cursor.
 */
package com.zenrolio.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * CalendarData数据结构
 */
public class CalendarData {
	
	/* 年月信息链表 */
	protected List<Year> yearList;
	protected int locationY;
	
	/**
	 * Discards any earlier years and builds one Year per input value, in input order, with months
	 * left null.
	 */
	public void initYearList(List<Integer> yearListI){
		yearList = new ArrayList<Year>();
		for (int y :yearListI){
			Year year = new Year();
			year.year = y;
			year.monthList = null;
			yearList.add(year);
		}
		
		// The cursor starts on the last year; an empty input leaves it at -1, so thisYear() would
		// then throw.
		locationY = yearList.size()-1;
	}
	
	public List<Year> getYearList(){
		return yearList;
	}

	/**
	 * Returns null while initYearList has not run, otherwise a new list of the year numbers in
	 * stored order.
	 */
	public List<Integer> getYearListI(){
		List<Integer> yearListI = null;
		if (yearList == null){  
			yearListI = null;  
		}  
		else{
			yearListI = new ArrayList<Integer>();
			for (Year y :yearList){
				yearListI.add(y.year);
			}
		}
		return yearListI;
	}
	
	/**
	 * Linear scan for the first matching year; returns null when the year is absent or its months
	 * were never set. initYearList must have run, since yearList is iterated directly.
	 */
	public List<Month> getMonthList(int year){
		List<Month> monthList = null;
		for (Year y :yearList){
			if(y.year == year){	
				monthList =  y.monthList;
				break;
			}
		}
		return monthList;
	}

	public List<Integer> getMonthListI(int year){
		List<Month>  monthList_I = getMonthList(year);
		List<Integer> monthList = null;
		if (monthList_I == null){
			monthList = null;
		}
		else{
			monthList = new ArrayList<Integer>();
			for (Month m :monthList_I){
				monthList.add(m.month);
			}
		}
		return monthList;
	}

	/**
	 * Null when the year or month is missing or its ranges were never set.
	 */
	public List<Range> getDayRangeList(int year,int month){  
	        Month m = getMonth(year, month);  
	        return (m==null?null:m.dayRanges);  
	}  
	  
	/**
	 * Peeks without moving the cursor: with years [2019, 2020, 2021] and locationY 2 it returns
	 * 2020; at index 0 it returns -1.
	 */
	public int queryPreviousYear() {
		if(yearList == null || locationY < 1){
			return -1;
		}

		return yearList.get(locationY - 1).year;
	}

	/**
	 * locationY > size - 2 means the cursor is on the last index, e.g. size 3 and locationY 2
	 * gives -1.
	 */
	public int queryNextYear() {
		if (yearList == null || locationY > yearList.size() - 2) {
			return -1;
		}

		return yearList.get(locationY + 1).year;
	}

	/**
	 * No bounds check; relies on locationY being a valid index.
	 */
	public Year thisYear() {
		return yearList.get(locationY);
	}

	public Year getYear(int year) {
		Year y =null;  
        for (Year i : yearList) {  
            if (i.year==year) {  
                return i;  
            }  
        }  
		return y;
	}

	public Month getMonth(int year, int month) {
		Year l = getYear(year);
	    Month m =null;  
	    if (l == null || l.monthList == null) {
	    	return m;
	    }
        for (Month i : l.monthList) {  
            if (i.month==month) {  
                return i;  
            }  
        }  
		return m;
	}

	/**
	 * Checks only the month under the cursor, not an arbitrary date; false when that year has no
	 * months.
	 */
	public boolean hasData(int day) {
		boolean result = false;
		Year y = thisYear();
		if (y!=null){  
			Month m = y.thisMonth();
			if(m!=null){
				result = m.inRanges(day);
			}
        } 
		return result;
	}

	/**
	 * Breaks out of both loops at the first match; the year's months must have been set, because a
	 * null monthList is iterated here.
	 */
	public void setMonthRange(int year, int month, List<Integer> days){
		outer:
		for (Year y :yearList){
			if(y.year == year){	
				for (Month m : y.monthList){  
			        if (m.month==month) {
			        	setMonthRange(m, days);
			        	break outer;
			        }
				}
			}
		}
	}
	
	/**
	 * Expects days ascending and distinct and compresses runs of consecutive days; [1,2,3,7,9,10]
	 * gives 1–3 (break at 3→7), 7–7 (break at 7→9), and the closing range 9–10. An empty list
	 * leaves an empty, not null, range list.
	 */
	public void setMonthRange(Month month, List<Integer> days){  
		  month.dayRanges = new ArrayList<Range>();  
		  if(days.size() != 0){
			  if (days.size() == 1){  
				  Range r = new Range();  
				  r.start = days.get(0);  
				  r.end = days.get(0);  
				  month.dayRanges.add(r);  
			    }  
			    else{  
			    	int start = 0;  
			    	for (int i=0; i<days.size()-1; i++){
			    		if (days.get(i)+1 !=days.get(i+1)){
			    			Range r = new Range();  
			    			r.start = days.get(start);  
			    			r.end = days.get(i);  
			    			month.dayRanges.add(r);  
			    			start = i+1;  
			    		}
			    	}  
			    	// Closes the run still open from start at the last day.
			    	Range r = new Range();  
			    	r.start = days.get(start);  
			    	r.end = days.get(days.size()-1);  
			    	month.dayRanges.add(r);  
			    }  
		  }
	  }  	
	
	/**
	 * New months have null ranges and the year's month cursor goes to the last month; if no year
	 * matches, the built list is dropped, and an empty list leaves locationM at -1.
	 */
	public void setMonthList(int year, List<Integer> monthList){
		 List<Month> monthList_I =new ArrayList<Month>();  
	        for (int y :monthList){  
	        	Month m = new Month();  
	            m.month = y;  
	            m.dayRanges =null;
	            monthList_I.add(m);  
	        }  
	        for (Year y :yearList){
				if(y.year == year){	
					y.monthList = monthList_I;
					y.locationM = y.monthList.size()-1;
					break;
				}
			}
	}
	
	/**
	 * Stepping back lands on the previous year's last month; at the first year nothing moves and
	 * null is returned.
	 */
	public Year previousYearL() {
		Year year = null;
		if (locationY < 1 || yearList == null){
		} else {
			locationY--;
			year = yearList.get(locationY);
			year.gotoLastMonth();
		}

		return year;
	}

	/**
	 * Stepping forward lands on the next year's first month; at the last year nothing moves and
	 * null is returned.
	 */
	public Year nextYearL() {
		Year year = null;  
		if (yearList == null ||  locationY > yearList.size() - 2){
		} else {  
			locationY++;  
			year = yearList.get(locationY);  
			year.gotoFirstMonth();
		}  
		return year;
	}  
	  
	/**
	 * Takes indices, not year or month values; an invalid month index restores the old year index,
	 * so a failed call leaves the cursor unchanged.
	 */
	public boolean setDate(int yearL,int monthL){
	   boolean result=false;  
       if( (yearList==null||yearL<0||yearL>=yearList.size()) ){  
           return result;  
       }  
       int oldYL = locationY;
       locationY = yearL;
       Year year=thisYear();  
       if( (year==null||year.monthList==null||monthL<0||monthL>=year.monthList.size())){  
    	   locationY = oldYL;
           return result; 
       }  
       year.locationM = monthL;
       result=true;  
       return result;  
	}

	/**
	 * 年份及其月份链表
	 */
	class Year {
		public int year;
		/**
		 * Index into monthList of the month under the cursor.
		 */
		public int locationM;
		public List<Month> monthList;

		/**
		 * Moves back one month and returns its number, or -1 without moving at the first month.
		 */
		public int previousMonth() {
			int m = -1;  
	        if (locationM < 1 || monthList == null) {  
	        } else {  
	        	locationM--;  
	            m = monthList.get(locationM).month;  
	        }  
	        return m;
		}

		/**
		 * Moves forward one month and returns its number, or -2 without moving at the last month.
		 */
		public int nextMonth() {
			int m = -2;  
	        if (monthList == null || locationM > monthList.size() - 2) {  
	        } else {  
	            locationM++;  
	            m = monthList.get(locationM).month;  
	        }  
	        return m;
		}

		/**
		 * -1 when there are no months.
		 */
		public int firstMonth() {
			return (monthList == null || monthList.size() == 0) ? -1
					: monthList.get(0).month;
		}

		/**
		 * -2 when there are no months.
		 */
		public int lastMonth() {
			return (monthList == null || monthList.size() == 0) ? -2
					: (monthList.get(monthList.size() - 1).month);
		}

		/**
		 * Falls back to index 0 when there are no months.
		 */
		public void gotoLastMonth() {
			if (monthList != null && monthList.size() != 0) {
				locationM = monthList.size()-1;
			} else {
				locationM = 0;
			}
		}

		public void gotoFirstMonth() {
			locationM = 0;
		}

		/**
		 * Null only when monthList is null; otherwise indexes by locationM with no bounds check.
		 */
		public Month thisMonth() {  
	       return monthList==null?null:monthList.get(locationM);  
		}  
		
		/**
		 * Peeks without moving; -1 at the first month, matching previousMonth's value.
		 */
		public int queryPreviousMonth() {
			if(monthList == null || locationM < 1){
	            return -1;
	    	}
			return monthList.get(locationM - 1).month;
		}

		/**
		 * Peeks without moving; -2 at the last month, matching nextMonth's value.
		 */
		public int queryNextMonth() {
			if (monthList == null || locationM > monthList.size() - 2) {
				return -2;
			}
			return monthList.get(locationM + 1).month;
		}
	}

	class Month {
		public int month;
		public List<Range> dayRanges;

		/**
		 * False when ranges are unset; the scan stops at the first range that holds the day.
		 */
		public boolean inRanges(int day) {
			boolean result = false;  
	        if (dayRanges == null) {  
	        } else {  
	            for (Range r :dayRanges){  
	                if (r.inRange(day)) {  
	                	result = true;  
	                	break;   
	                }  
	            }  
	        }  
	        return result;
		}
	}

	class Range {
		public int start;
        public int end;
          
        /**
         * Both ends are inclusive, so a single day is stored as start == end.
         */
        public boolean inRange(int t){  
            return t>=start && t<=end;  
        } 
	}

}
