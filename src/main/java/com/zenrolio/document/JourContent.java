/*
 * Holds an article's fields as strings, each null until set, with no logic of its own.
 */
package com.zenrolio.document;

/**
 * An article of a journal or newspaper.
 */
public class JourContent {

	private String author;
	private String coverUrl;
	private String pdfUrl;
	private String title;
	private String url;
	/**
	 * year and qihao are strings, stored without parsing or checks.
	 */
	private String year;
	private String id;
	private String qihao;
	private String kname;
	private String from;

	/**
	 * author, coverUrl, pdfUrl, id, kname and from have setters but no getters, so they cannot be
	 * read back through this class.
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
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

	public void setId(String id) {
		this.id = id;
	}

	public String getQihao() {
		return qihao;
	}

	public void setQihao(String qihao) {
		this.qihao = qihao;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
