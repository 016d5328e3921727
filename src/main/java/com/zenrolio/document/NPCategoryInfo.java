/*
 * Holds one newspaper's fields as strings with a getter and setter each, all null until set; there
 * is no logic beyond the accessors.
 */
package com.zenrolio.document;

/**
 * A newspaper.
 */
public class NPCategoryInfo {

	/**
	 * npid is kept as a string, so its form is preserved exactly as given.
	 */
	private String npid;
	private String npname;
	private String period;
	private String issn;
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

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}
}
