/*
 * Two process-wide action strings that stay null until some code assigns them.
 */
package com.elnoren.core.util;

/**
 * Broadcast actions of this build, set by the application's static configuration.
 */
public class AppGlobalConfig {
	public static String STARTACTIVITY;
	public static String STOPACTIVITY;
}
