/*
 * Holds one journal's fields as strings, each null until its setter runs; there is no logic beyond
 * the accessors.
 */
package com.zenrolio.document;

/**
 * A journal of a journal category.
 */
public class JourCategoryInfo {

	/**
	 * magid is a string, so an id of any form is kept as given.
	 */
	private String magid;
	private String magname;
	private String kunit;
	private String language;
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

	/**
	 * kunit and language have setters but no getters, so they can be stored here but not read back
	 * through this class.
	 */
	public void setKunit(String kunit) {
		this.kunit = kunit;
	}

	public void setLanguage(String language) {
		this.language = language;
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
