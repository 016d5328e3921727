/*
 * Stand-in for MuPDF's text geometry (LineInfo): the spans of one line and its box.
 */
package com.artifex.mupdf;

public class LineInfo {
	public float x0, y0, x1, y1;
	public SpanInfo[] spans;
}
