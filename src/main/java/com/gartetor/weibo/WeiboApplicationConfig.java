/*
 * Static field holder; APP_DOWNLOAD_URL stays null until assigned.
 */
package com.gartetor.weibo;

public class WeiboApplicationConfig {
	/** Where a shared post sends readers to get the app. */
	public static String APP_DOWNLOAD_URL;
}
