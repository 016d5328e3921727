/*
 * Static field holder; APP_ID stays null until assigned.
 */
package com.gartetor.weixin;

public class Constants {
	/** The app's id at WeChat, set by the application. */
	public static String APP_ID;
}
