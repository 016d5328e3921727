/*
 * Stand-in for MuPDF's text geometry (SpanInfo): the words of one span and its box.
 */
package com.artifex.mupdf;

public class SpanInfo {
	public float x0, y0, x1, y1;
	public WordInfo[] words;
}
