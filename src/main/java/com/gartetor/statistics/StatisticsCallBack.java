package com.gartetor.statistics;

/**
 * What the application gives the statistics manager.
 */
public interface StatisticsCallBack {
}
