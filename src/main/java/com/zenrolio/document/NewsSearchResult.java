/*
 * Holds a hit's content, title, date and address as strings, each null until set.
 */
package com.zenrolio.document;

/**
 * A hit of the web or news search.
 */
public class NewsSearchResult {

	private String content;
	private String title;
	/**
	 * publishdate is a string, stored as given and not parsed.
	 */
	private String publishdate;
	private String url;

	/**
	 * content has only a setter, so it can be stored but not read back through this class.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
