/*
 * Stand-in for MuPDF's text geometry (WordInfo): the box of one word.
 */
package com.artifex.mupdf;

public class WordInfo {
	public float x0, y0, x1, y1;
}
