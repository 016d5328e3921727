/*
 * Holds two strings, name and url, both null until set; nothing checks or parses them.
 */
package com.zenrolio.document;

/**
 * A year or an issue of a journal: its name and the address of its contents.
 */
public class JourCatalogInfo {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
