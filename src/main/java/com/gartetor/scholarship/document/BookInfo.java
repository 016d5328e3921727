/*
 * Holds one entry of a resource list as plain getters and setters, whether the entry is a book, a
 * journal or a newspaper. Which id is filled decides how the entry is used. ResourceChannelAdapter
 * names the cover file by magid for journals, npid for newspapers and dxid otherwise.
 * CategoryActivity copies npid, title, issn, imgLink and period into an NPCategoryInfo when a
 * newspaper row is opened.
 */
package com.gartetor.scholarship.document;

/**
 * One entry of a hot resource list (book, journal or newspaper): the JSON keys of an "items" entry.
 */
public class BookInfo {
	private String title;
	private String author;
	private String href;
	private String imgLink;
	/**
	 * Cover key for books; magid and npid below play the same part for journals and newspapers.
	 */
	private String dxid;
	private String ssnum;
	private String isbn;
	private String magid;
	private String npid;
	private String issn;
	private String period;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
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
}
