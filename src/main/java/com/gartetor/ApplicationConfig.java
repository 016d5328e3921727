/*
 * Public static fields with no defaults of their own: the strings stay null and the switches false
 * until something assigns them at startup.
 */
package com.gartetor;

/**
 * Actions and switches of this build, set by the application's static configuration.
 */
public class ApplicationConfig {
	public static String SelectSchoolAction;
	public static String LoginAction;
	public static String loadNextPageAction;
	public static String notifyDataAction;
	public static boolean isUpdateVersion;
	public static boolean isShowSchoolsNearBy;
	public static boolean isShowNewsNavigationActivity;
	public static boolean isVisibleHomeButton;
}
