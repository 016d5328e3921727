/*
 * Defines storage for book records keyed by ssid; get leaves turning a row into a Book to the
 * caller's RowMapper.
 */
package com.elnoren.other.dao;

import com.elnoren.other.document.Book;

/**
 * Book information (title, author, type, file...), keyed by ssid.
 */
public interface IBookDao {

	/** @return the book mapped by mapper, or null when there is none */
	Book get(int ssid, RowMapper<Book> mapper);

	boolean exist(int ssid);

	boolean insertIfNotExist(Book book);

	boolean update(Book book);

	boolean delete(int ssid);
}
