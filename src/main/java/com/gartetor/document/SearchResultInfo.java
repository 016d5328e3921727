/*
 * Holds one book from a search or an ISBN scan and is Serializable with a fixed serialVersionUID,
 * so it can go into a Bundle. SqliteScannedRecordsDao copies all eight fields into a row.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * A book found by a search or an ISBN scan.
 */
public class SearchResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String author;
	/**
	 * Part of the scanned-record key, so for one owner each isbn keeps only its latest row.
	 */
	private String isbn;
	private String coverUrl;
	private String ssnum;
	private String dxid;
	private String pdfUrl;
	private String detailUrl;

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

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
