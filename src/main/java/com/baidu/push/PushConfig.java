/*
 * Mutable static settings: push starts enabled, and APP_MAIN_ACTIVITY is null until it is set.
 */
package com.baidu.push;

/**
 * Push settings of the build: whether push is used, and the activity a clicked notification
 * starts when the app is not running.
 */
public class PushConfig {

	public static boolean OPEN_PUSH = true;

	public static String APP_MAIN_ACTIVITY;
}
