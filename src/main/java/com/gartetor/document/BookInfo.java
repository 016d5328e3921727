/*
 * Holds one catalogue entry's text fields, its dxid, and its cover and download links, and is
 * Serializable, so it can be put in a Bundle and read back.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * A book of an OPDS catalogue: bookPath is its download link, bookCover its cover link.
 */
public class BookInfo implements Serializable {

	/**
	 * Kept fixed so serialized books can still be read back after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String author;
	private String summary;
	private String category;
	private String issued;
	private String dxid;
	private String bookCover;
	private String bookPath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setIssued(String issued) {
		this.issued = issued;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getBookCover() {
		return bookCover;
	}

	public void setBookCover(String bookCover) {
		this.bookCover = bookCover;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}
}
