/*
 * A plain holder of a category's id and title, filled from cateid and title by
 * getCategoryNameInfoListtPull.
 */
package com.elnoren.video.document;

/**
 * One category of the video server: id and name.
 */
public class CategoryNameInfo {
	private String cateId;
	private String title;

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
