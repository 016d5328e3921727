/*
 * Carries one newspaper to NewspaperOneCategoryInfoActivity as a Serializable intent extra.
 * CategoryActivity builds it from a BookInfo, which is not Serializable itself. There npname
 * becomes the title, and npid picks the article list.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/**
 * A newspaper: id, name, ISSN, publishing period and cover URL.
 */
public class NPCategoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The only value, besides the page number, that goes into URL_NEWSPAPER_INFO.
	 */
	private String npid;
	private String npname;
	private String issn;
	private String period;
	private String imgLink;

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
	}

	public String getNpname() {
		return npname;
	}

	public void setNpname(String npname) {
		this.npname = npname;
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
