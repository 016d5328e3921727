/*
 * Holds a hit as eleven strings with a getter and setter each. Every field stays null until its
 * setter is called, and nothing requires all of them to be set, so readers must allow for null in
 * any field.
 */
package com.zenrolio.document;

/**
 * One search hit (book, journal article, newspaper article, chapter), or one page of an online text.
 */
public class SearchResultInfo {

	private String author;
	/**
	 * coverUrl, pdfUrl, url and readUrl are separate addresses, each stored as given without
	 * checks.
	 */
	private String coverUrl;
	private String pdfUrl;
	private String title;
	private String url;
	private String year;
	private String readUrl;
	/**
	 * content holds text as given; nothing here trims or limits it.
	 */
	private String content;
	/**
	 * pagenum is a string, so a caller that needs a number must parse it and handle text that is
	 * not one.
	 */
	private String pagenum;
	private String from;
	private String kname;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getReadUrl() {
		return readUrl;
	}

	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPagenum() {
		return pagenum;
	}

	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}
}
