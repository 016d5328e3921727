/*
 * Holds a date and an address as strings, both null until set; the date is not parsed.
 */
package com.zenrolio.document;

/**
 * A dated issue of a newspaper.
 */
public class NPCatalogInfo {

	private String date;
	private String url;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
