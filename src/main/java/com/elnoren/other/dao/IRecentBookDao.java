/*
 * Contract for the recently read list. getAllRecentBook builds each Book through the caller's
 * RowMapper, so the caller decides which columns are read.
 */
package com.elnoren.other.dao;

import com.elnoren.other.document.Book;

import java.util.List;

/**
 * The recently read books, newest first.
 */
public interface IRecentBookDao {

	List<Book> getAllRecentBook(RowMapper<Book> mapper);

	/** Records a reading of the book (ssid, pageType, pageNo, fromType, extInfo). */
	void insertOrUpdate(Book book);

	void updatePageNum(String ssid, int pageNum);

	boolean delete(int ssid);

	void deleteAllRecentBook();
}
