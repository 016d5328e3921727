/*
 * Four public int fields with no methods; unset fields stay 0, which for maxWidth and maxHeight is
 * the same as the size not being known.
 */
package com.zenrolio.reader.document;

/**
 * One page of a book: its page type (1 cover, 2 title page, 3 copyright, 4 preface, 5 contents,
 * 6 body, 7 appendix, 8 back cover, 9 attachment) and its number within that type; maxWidth and
 * maxHeight are the size of the page's image when known (0 when not).
 */
public class PageInfo {
	public int pageType;
	public int pageNo;
	public int maxWidth;
	public int maxHeight;
}
