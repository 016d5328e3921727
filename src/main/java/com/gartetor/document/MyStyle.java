/*
 * Holds the int codes for the home list style; the default code is 0.
 */
package com.gartetor.document;

/**
 * The look of the home channel list.
 */
public class MyStyle {

	public static final int DEFAULT_STYLE = 0;
}
