package com.elnoren.util;

/**
 * Statistics of the reader modules: the application names the class whose static event methods
 * receive them.
 */
public class StatWrapper {
	public static Class<?> proxy;
}
