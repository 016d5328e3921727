/*
 * A plain holder for one favourite resource; no equality is defined, so two holders with the same
 * newsId are different objects.
 */
package com.gartetor.document;

/**
 * A resource the user keeps as a favourite: its id, title, detail page and resource type.
 */
public class RssFavoriteInfo {
	private String newsId;
	private String title;
	private String detailUrl;
	/**
	 * An int code that is 0 when never set.
	 */
	private int resourceType;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}
}
