/*
 * Carries one journal from a list to JourOneCategoryInfoActivity as a Serializable intent extra
 * under "jourCateInfo". There magname becomes the screen title, magid builds the article list
 * address, and a null issn or period is shown as empty text.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/**
 * A journal: id, name, ISSN, publishing period and cover URL.
 */
public class JourCategoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Inserted into URL_JOURNAL_INFO together with the page number and the school id.
	 */
	private String magid;
	private String magname;
	private String issn;
	private String period;
	private String imgLink;

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	public String getMagname() {
		return magname;
	}

	public void setMagname(String magname) {
		this.magname = magname;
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

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}
}
