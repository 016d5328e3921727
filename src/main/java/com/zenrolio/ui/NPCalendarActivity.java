/*
 * Shows a calendar of the dates on which the newspaper named by the intent's npId has issues.
 * Years, then months, then days are fetched on short-lived background threads, and each sorted
 * list is handed to NPHandler, which updates the views on the main thread. The first year reply
 * fetches the latest year's months with direction -1, and that reply in turn fetches the days of
 * the last month; CalendarView asks for anything else it lacks through the OnNoDataListener
 * callbacks. A panel slides up from the bottom with year and month wheels, and month adapters are
 * cached per year in monthWheelAdapters for it. Tapping a day opens SearchResultActivity through
 * the host activity.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.util.JsonParser;
import com.zenrolio.widget.CalendarGrid;
import com.zenrolio.widget.CalendarView;
import com.zenrolio.widget.Cell;
import com.zenrolio.widget.OnWheelScrollListener;
import com.zenrolio.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NPCalendarActivity extends Activity implements CalendarGrid.OnCellTouchListener, CalendarView.OnNoDataListener, OnWheelScrollListener,
		CalendarView.OnYearMonthClickListener, View.OnClickListener {
	private static final String NP_DOMAIN = "http://newspaper.m.paperhub.example/";
	private static final String DETAIL_PATH = "views/specific/iphone/";
	private static final String NP_DATE_BASE_URL = NP_DOMAIN + "views/specific/mobilejson/searchNpDatebyjson.jsp?npid=%s";
	/**
	 * Filled in with npId, year, month and day, where month and day are zero-padded to two digits
	 * (month index 0 and day 5 become 01 and 05); Pages= is left without a value.
	 */
	private static final String NP_DATA_LIST_URL = NP_DOMAIN + "searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages="; 
	
	private String npId;
	private String title;
	
	private CalendarView calendarView; 
	
	private NPHandler handler;

	private TextView tvNpCalendarTitle;

	private View setYearMonthView;

	private WheelView yearWheel;

	private WheelView monthWheel;

	private Button btnOk;

	private Button btnCancel;

	protected Animation slideInBottomAnim;
	protected Animation slideOutBottomAnim;
	/**
	 * Keyed by year. The handler fills it on every month reply, and onScrollingFinished reads it
	 * so that a year's months are fetched only once for the wheel.
	 */
	private Map<Integer, IntegerWheelAdapter> monthWheelAdapters;
	/**
	 * Put on the month wheel while a year's months are still being fetched, so the wheel never
	 * shows the previous year's months.
	 */
	private IntegerWheelAdapter emptyWheelAdapter;
	private IntegerWheelAdapter yearWheelAdapter;
	/**
	 * Year currently chosen on the year wheel. A MONTH_DATA_READY_WHEEL reply installs its adapter
	 * only if its year still equals this value, so a late reply for a year the user has scrolled
	 * past is only cached.
	 */
	private int yearOfWheel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.np_calendar);
		
		handler = new NPHandler();
		
		monthWheelAdapters = new HashMap<Integer, IntegerWheelAdapter>();
		
		slideInBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		slideOutBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		
		injectViews();
		
		Intent intent = this.getIntent(); 
		
		npId = intent.getStringExtra("npId");
		title = intent.getStringExtra("title");
		
		tvNpCalendarTitle.setText(title);
		
		calendarView.setOnCellTouchListener(this);
		calendarView.setOnNoDataListener(this);
		calendarView.setOnYearMonthClickListener(this);
		
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		yearWheel.setTextSize(30);
		monthWheel.setTextSize(30);
		
		yearWheel.setLabel("年");
		monthWheel.setLabel("月");
		yearWheel.addScrollingListener(this);
		emptyWheelAdapter = new IntegerWheelAdapter(new ArrayList<Integer>(), 2);
		
		// Runs last, because the reply handler writes to calendarView and the wheels, which must
		// already be injected.
		initData(); 
	}


	

	private void injectViews() {
		calendarView = (CalendarView) findViewById(R.id.cvNpCalendar);
		tvNpCalendarTitle = (TextView) findViewById(R.id.tvNpCalendarTitle);
		setYearMonthView = findViewById(R.id.setCalendarYearMonth);
		yearWheel = (WheelView) setYearMonthView.findViewById(R.id.yearWheelView);
		monthWheel = (WheelView) setYearMonthView.findViewById(R.id.monthWheelView);
		btnOk = (Button) setYearMonthView.findViewById(R.id.btnOk);
		btnCancel = (Button) setYearMonthView.findViewById(R.id.btnCancel);
	}

	private void initData() {
		getYearList();
	}
	
	/**
	 * The network request and parsing stay off the main thread. The list is sorted ascending, so
	 * its last element is the newest year; arg1 and arg2 are sent as zero.
	 */
	private void getYearList() {
		new Thread() {
			public void run() {
				ArrayList<Integer> yearList = new ArrayList<Integer>();
				String url = String.format(NP_DATE_BASE_URL, npId);
				JsonParser.getNPYearList(url, yearList);
				Collections.sort(yearList);
				handler.obtainMessage(NPHandler.YEAR_DATA_READY, 0, 0, yearList).sendToTarget();
			}
		}.start();
	}
	
	/**
	 * upOrDown travels in arg2 and later decides which month's days are loaded. yearWheelChange
	 * selects MONTH_DATA_READY_WHEEL, which also refreshes the month wheel.
	 */
	private void getMonthData(final int year, final int upOrDown, final boolean yearWheelChange) {
		new Thread() {
			public void run() {
				ArrayList<Integer> monthList = new ArrayList<Integer>();
				String url = String.format(NP_DATE_BASE_URL, npId) + "&year=" + year;
				JsonParser.getNPMonthList(url, monthList);
				Collections.sort(monthList);
				if (yearWheelChange) {
					handler.obtainMessage(NPHandler.MONTH_DATA_READY_WHEEL, year, upOrDown, monthList).sendToTarget();
				} else {
					handler.obtainMessage(NPHandler.MONTH_DATA_READY, year, upOrDown, monthList).sendToTarget();
				}
			}
		}.start();
	}

	private void getDayList(final int year, final int month) {
		new Thread() {
			public void run() {
				ArrayList<Integer> dayList = new ArrayList<Integer>();
				// The query sends month + 1, while the unchanged month value goes back in arg2 for
				// setMonthRange.
				String url = String.format(NP_DATE_BASE_URL, npId) + "&year=" + year + "&month=" + (month + 1);
				JsonParser.getNPDayList(url, dayList);
				Collections.sort(dayList);
				handler.obtainMessage(NPHandler.DAY_DATA_READY, year, month, dayList).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onTouch(Cell cell) {
			calendarView.invalidate();
			
			// The cell's month is zero-based, so one is added for both the query date and the
			// title text.
			String url = String.format(NP_DATA_LIST_URL, npId, cell.getmYear(), cell.getmMonth() + 1, cell.getDayOfMonth());
			int month = cell.getmMonth() + 1;
			String dateString = cell.getmYear() + "." + month + "." + cell.getDayOfMonth();
			
			Intent intent = new Intent(NPCalendarActivity.this, SearchResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("searchPath", url);
			bundle.putString("domain", NP_DOMAIN + DETAIL_PATH);
			bundle.putString("hasSort", "NO");
			bundle.putString("type", "newspaper");
			bundle.putString("title", title + ">" + dateString);
			intent.putExtras(bundle);
			
			((HomeHostActivity)HomeHostActivity.context).switchActivity("searchResultActivity", intent);
	}

	/**
	 * Stores the year's months in the calendar. For direction -1 it loads the days of the last
	 * (highest) month, for 1 those of the first; any other value, or an empty list, stops after
	 * storing.
	 */
	private void monthDataReady(int upOrDown, int year, ArrayList<Integer> monthList) {
		calendarView.setMonthList(year, monthList);
		if (monthList.size() != 0) {
			if (upOrDown == -1) {
				int month = monthList.get(monthList.size() - 1);
				getDayList(year, month);
			} else if (upOrDown == 1) {
				int month = monthList.get(0);
				getDayList(year, month);
			}
		}
	}
	
	/**
	 * Created in onCreate, so it runs on the main thread and is the only place that fetched lists
	 * reach the views. msg.obj is always an ArrayList<Integer> and arg1 the year, which is zero
	 * for YEAR_DATA_READY.
	 */
	class NPHandler extends Handler {
		public static final int YEAR_DATA_READY = 0;
		public static final int MONTH_DATA_READY = 1;
		public static final int DAY_DATA_READY = 2;
		public static final int MONTH_DATA_READY_WHEEL = 3;
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Integer> dataList = (ArrayList<Integer>)msg.obj;
			int year = msg.arg1;
			switch(msg.what) {
			case YEAR_DATA_READY:
				calendarView.initYearList(dataList);
				if (dataList.size() != 0) {
					// Replaces the zero arg1 with the newest year, which starts both the calendar
					// and the wheel.
					year = dataList.get(dataList.size() - 1);
					yearOfWheel = year;
					getMonthData(year, -1, true);
					yearWheelAdapter = new IntegerWheelAdapter(dataList, 4);
					yearWheel.setAdapter(yearWheelAdapter);
					yearWheel.setCurrentItem(0);
				}
				break;
			// Requests coming from the calendar only cache a month adapter; the month wheel is
			// left as it is.
			case MONTH_DATA_READY:
				int upOrDown = msg.arg2;
				monthDataReady(upOrDown, year, dataList);
				IntegerWheelAdapter monthWheelAdapter = new IntegerWheelAdapter(dataList, 2);
				monthWheelAdapter.setOffset(1);
				monthWheelAdapters.put(year, monthWheelAdapter);
				break;
			case MONTH_DATA_READY_WHEEL:
				upOrDown = msg.arg2;
				monthDataReady(upOrDown, year, dataList);
				monthWheelAdapter = new IntegerWheelAdapter(dataList, 2);
				monthWheelAdapter.setOffset(1);
				monthWheelAdapters.put(year, monthWheelAdapter);
				// The current item is reset because the new list may be shorter than the old one.
				if (year == yearOfWheel) {
					monthWheel.setAdapter(monthWheelAdapter);
					monthWheel.setCurrentItem(0);
				}
				break;
			case DAY_DATA_READY:
				int month = msg.arg2;
				calendarView.setMonthRange(year, month, dataList);
				calendarView.calendarDataOk();
				break;
			}
		}
	}

	@Override
	public void onNoYearData() {
		// Each callback fetches only when CalendarView has nothing stored for that key; otherwise
		// the request is ignored.
		if (!calendarView.hasYearData()) {
			getYearList();
		}
	}

	@Override
	public void onNoMonthData(int year, int upOrDown) {
		if (!calendarView.hasMonthData(year)) {
			getMonthData(year, upOrDown, false);
		}
	}

	@Override
	public void onNoDayData(int year, int month) {
		if (!calendarView.hasDayRanges(year, month)) {
			getDayList(year, month);
		}
	}
	
	@Override
	public void onYearMonthClick() {
		viewSlideInBottomAnim(setYearMonthView);
	}

	private void viewSlideInBottomAnim(final View view) {
		// start anim
		slideInBottomAnim.setAnimationListener(new Animation.AnimationListener() {
 
            @Override
            public void onAnimationStart(Animation arg0) {
            }
 
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
 
            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
		// Made visible before the animation starts, so the panel is drawn while it slides in.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(slideInBottomAnim);
	}
	
	private void viewSlideOutBottomAnim(final View view) {
		// start anim
		if (view.getVisibility() == View.VISIBLE) {
			slideOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {
	 
	            @Override
	            public void onAnimationStart(Animation arg0) {
	            }
	 
	            @Override
	            public void onAnimationRepeat(Animation arg0) {
	            }
	 
	            @Override
				public void onAnimationEnd(Animation arg0) {
					view.setVisibility(View.GONE);
				}
	        });
			view.startAnimation(slideOutBottomAnim);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnOk:
			// wheel items are listed newest first, so the positions are reversed
			int yearIndex = yearWheel.getAdapter().getItemsCount() - yearWheel.getCurrentItem() - 1;
			int monthIndex = monthWheel.getAdapter().getItemsCount() - monthWheel.getCurrentItem() - 1;
			calendarView.setDate(yearIndex, monthIndex);
			viewSlideOutBottomAnim(setYearMonthView);
			break;
		case R.id.btnCancel:
			viewSlideOutBottomAnim(setYearMonthView);
			break;
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		// Back first closes an open year and month panel; only when the panel is hidden does it go
		// to the parent host.
		if (setYearMonthView.getVisibility() == View.VISIBLE) {
			viewSlideOutBottomAnim(setYearMonthView);
		} else {
			((IHostActivity)getParent()).back();
		}
	}
	
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	
	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Only yearWheel registers this listener, so wheel is always the year wheel. The chosen
		// year is parsed back from the adapter's item text.
		yearOfWheel = Integer.parseInt(yearWheelAdapter.getItem(wheel.getCurrentItem()));
		IntegerWheelAdapter monthWheelAdapter = monthWheelAdapters.get(yearOfWheel);
		if (monthWheelAdapter == null) {
			monthWheel.setAdapter(emptyWheelAdapter);
			// The empty adapter shows until the reply arrives, and yearWheelChange true lets that
			// reply install the real adapter if the year is still chosen.
			getMonthData(yearOfWheel, -1, true);
		} else {
			monthWheel.setAdapter(monthWheelAdapter);
			monthWheel.setCurrentItem(0);
		}
	}


	
}
