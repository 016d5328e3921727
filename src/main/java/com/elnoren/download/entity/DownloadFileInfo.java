/*
 * Immutable holder of one download URL, set once by the constructor; null is allowed.
 */
package com.elnoren.download.entity;

/**
 * What is known of the download of one book.
 */
public class DownloadFileInfo {
	private final String url;

	public DownloadFileInfo(String url) {
		this.url = url;
	}

	/**
	 * @return the address the book file is downloaded from, null when unknown
	 */
	public String getUrl() {
		return url;
	}
}
