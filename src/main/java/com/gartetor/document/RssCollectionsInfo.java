/*
 * Mirrors one row of the collections table: SqliteCollectionsDao reads and writes every field, and
 * ClassBridge converts it to and from WebAppInfo.
 */
package com.gartetor.document;

/**
 * A web app or channel the user keeps on the home list, per school and owner.
 */
public class RssCollectionsInfo {

	/**
	 * Together with schoolId and owner, siteId picks the row for update and delete.
	 */
	private String siteId;
	private String name;
	private String url;
	private String logo;
	private int type;
	private int focus;
	/**
	 * Stored in the orderNum column and used as the sort key of the home list queries.
	 */
	private int order;
	private int schoolId;
	/**
	 * Holds the account name, or the dao's guest name for guest entries.
	 */
	private String owner;

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
