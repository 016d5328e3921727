/*
 * Holds one key string behind a getter and setter; it is null until set.
 */
package com.elnoren.document;

/**
 * A book's certificate: the key that opens the book's content.
 */
public class bookCert {

	private String bookKey;

	public String getBookKey() {
		return bookKey;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}
}
