/*
 * Holds one entry as plain strings with getters and setters. It has no logic, and each field stays
 * null until its setter is called.
 */
package com.zenrolio.document;

/**
 * A hot book, journal or newspaper of a channel's hot list.
 */
public class BookInfo {

	/**
	 * href and imgLink are kept as the given strings; nothing here checks or resolves them.
	 */
	private String href;
	private String imgLink;
	private String title;
	private String author;
	/**
	 * Each identifier is a string, so leading zeros and non-numeric ids survive unchanged.
	 */
	private String npid;
	private String magid;
	private String dxid;
	private String ssnum;
	private String isbn;
	private String issn;
	private String period;
	private String seriesName;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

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

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
	}

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	/**
	 * dxid, ssnum, isbn and seriesName have only setters, so code can store them but cannot read
	 * them back through this class.
	 */
	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}
}
