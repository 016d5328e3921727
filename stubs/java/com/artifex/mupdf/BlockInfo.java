/*
 * Stand-in for MuPDF's text geometry (BlockInfo): the lines of one block and its box.
 */
package com.artifex.mupdf;

public class BlockInfo {
	public float x0, y0, x1, y1;
	public LineInfo[] lines;
}
