/*
 * Holds the two page addresses for a book's library holdings and is Serializable, so it can travel
 * in a Bundle.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * The holdings page (gcurl) of a book in the school library, or the page to show when it has none (errorurl).
 */
public class BookDetailUrlInfo implements Serializable {

	/**
	 * Kept fixed so a serialized object can still be read back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String gcurl;
	private String errorurl;

	public String getGcurl() {
		return gcurl;
	}

	public void setGcurl(String gcurl) {
		this.gcurl = gcurl;
	}

	public String getErrorurl() {
		return errorurl;
	}

	public void setErrorurl(String errorurl) {
		this.errorurl = errorurl;
	}
}
