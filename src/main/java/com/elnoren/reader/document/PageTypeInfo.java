/*
 * Plain public fields. ReaderViewEx treats a start below 1 as page 1 and a count of 0 as no pages.
 */
package com.elnoren.reader.document;

/** The pages of one page type of a book: the type, its first page and how many it has. */
public class PageTypeInfo {
	public int mPageType;
	public int mStartPage;
	public int mTotalPage;
}
