/*
 * Value object built by AsynPathRequest.parse, which fills the package-private fields directly;
 * other packages read them through the getters. HashMap and ArrayList are serializable, so the
 * whole answer travels as one Serializable extra.
 */
package com.elnoren.pathserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The path server's answer for one book: its description, where its file (pdzUrl) and its online
 * pages (bookUrl) are, and the values the page requests must carry. Passed between activities as
 * the "response" and "resdata" extras.
 */
public class PathResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Text as the server sent it, not the int ssid of Book.
	 */
	String ssid;
	String bookName;
	String author;
	String publisher;
	String publishDate;
	/**
	 * 0 when the server gives no pages.
	 */
	int pages;
	/**
	 * 1 when the server gives no startpage, matching parse.
	 */
	int startPage = 1;
	/** e.g. "book/pdfpdg", "book/epubpdg" */
	String mediaType;
	String pdzUrl;
	String bookUrl;
	String bookAuth;
	String serverAuth;
	String userAccount;
	String ssRand;
	String ssct;

	/** Page count of each page type (1 to 9; 6 is the text), keyed by type. */
	public HashMap<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();
	/** The page types the book has, in ascending order. */
	public ArrayList<Integer> pageType = new ArrayList<Integer>();

	public String getSSId() {
		return ssid;
	}

	/**
	 * setSSId and setPages are the only setters open to callers outside the package.
	 */
	public void setSSId(String ssid) {
		this.ssid = ssid;
	}

	public String getBookName() {
		return bookName;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getStartPage() {
		return startPage;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getPdzUrl() {
		return pdzUrl;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public String getBookAuth() {
		return bookAuth;
	}

	public String getServerAuth() {
		return serverAuth;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getSSRand() {
		return ssRand;
	}

	public String getSSCT() {
		return ssct;
	}
}
