/*
 * Static values the app reads; productId is 1 until reassigned.
 */
package com.gartetor.util;

/**
 * What this client reports to the portal: set by the application at start.
 */
public class ProductConfig {
	public static String clientType;
	public static String version;
	public static int productId = 1;
}
