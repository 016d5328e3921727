/*
 * Keeps a single process-wide holder of the callback the application registers for statistics.
 */
package com.gartetor.statistics;

import android.content.Context;

/**
 * Holds the application's statistics callback.
 */
public class StatisticsManager {
	private static StatisticsManager instance;
	private StatisticsCallBack statisticsCallBack;

	/**
	 * The context is accepted but not stored. getInstance passes the application context anyway.
	 */
	private StatisticsManager(Context context) {
	}

	public static synchronized StatisticsManager getInstance(Context context) {
		if (instance == null)
			instance = new StatisticsManager(context.getApplicationContext());
		return instance;
	}

	public void setStatisticsCallBack(StatisticsCallBack statisticsCallBack) {
		this.statisticsCallBack = statisticsCallBack;
	}
}
