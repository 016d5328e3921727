/*
 * Both sizes stay 0 until the application assigns them.
 */
package com.elnoren.reader;

/**
 * Sizes the application sets at start for the reader modules.
 */
public class Constant {
	/** Size of a book cover in pixels. */
	public static int COVER_WIDTH;
	public static int COVER_HEIGHT;
}
