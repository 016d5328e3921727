/*
 * Implements StatisticsCallBack with no members of its own.
 */
package com.gartetor;

import com.gartetor.statistics.StatisticsCallBack;

public class StatisticsCallBackImpl implements StatisticsCallBack {
}
