/*
 * Holds a page type and number set once in the constructor; with private fields and no setters,
 * subclasses cannot change them.
 */
package com.zenrolio.bookshelf.document;

/**
 * A place in a book: page type and page number.
 */
public class PageSimpleModle {
	private int pageType;
	private int pageNo;

	public PageSimpleModle(int pageType, int pageNo) {
		this.pageType = pageType;
		this.pageNo = pageNo;
	}

	public int getPageType() {
		return pageType;
	}

	public int getPageNo() {
		return pageNo;
	}
}
