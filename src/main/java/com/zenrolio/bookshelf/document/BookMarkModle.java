/*
 * Adds a title to a page position; like its parent it has no setters, so a bookmark stays as
 * constructed.
 */
package com.zenrolio.bookshelf.document;

/**
 * A bookmark of a book: its title and the page it marks.
 */
public class BookMarkModle extends PageSimpleModle {
	private String title;

	public BookMarkModle(String title, int pageType, int pageNo) {
		super(pageType, pageNo);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
