/*
 * Stand-in for MuPDF's text geometry (PageWordInfo): the text blocks of one page.
 */
package com.artifex.mupdf;

public class PageWordInfo {
	public BlockInfo[] blocks;
}
