/*
 * One instance, created when the class loads, holds the single registered handler; each
 * setCallBack replaces the previous one, and null clears it.
 */
package com.elnoren.bookshelf;

/**
 * Holds the application's handler of book shelf actions.
 */
public class BookShelfManager {
	private static final BookShelfManager instance = new BookShelfManager();

	private BookShelfActionCallBack callBack;

	public static BookShelfManager getInstance() {
		return instance;
	}

	public void setCallBack(BookShelfActionCallBack callBack) {
		this.callBack = callBack;
	}
}
