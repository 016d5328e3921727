/*
 * Contract for the shelf: which books it holds, their classify and their download state, all keyed
 * by the int ssid that Book.toSsid also yields for text ids.
 */
package com.elnoren.other.dao;

import com.elnoren.other.document.Book;

import java.util.List;

/**
 * The books on the shelf, keyed by ssid.
 */
public interface IShelfDao {

	/** Puts the book on the shelf (and its information in the book table). */
	boolean insert(Book book);

	boolean isExist(int ssid);

	/** The same for an ssid given as text (see Book.toSsid). */
	boolean isExist(String ssid);

	/** @return true when a shelf entry was removed */
	boolean delete(int ssid);

	/** Moves the book to the classify of that uuid (null: no classify). */
	boolean updateClassify(int ssid, String classify);

	/** Marks the download of the book as finished. */
	boolean updateCompletedFlag(int ssid);

	/** Sets the completed flag: 0 downloading, 1 done, 2 cancelled. */
	boolean updateCompletedFlag(int ssid, int completed);

	/**
	 * SqliteShelfDao returns these with the most recently added book first, each carrying its
	 * completed flag and classify.
	 */
	List<Book> getAllshelfbooks();
}
