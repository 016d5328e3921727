/*
 * Holds one web app as the server sends it. It defines value equality over all six fields and a
 * hash built from id alone.
 */
package com.gartetor.document;

/**
 * A web app the server lists for the user's school (type 0 or 10); focus 1 puts it on the home list.
 */
public class WebAppInfo {

	private String id;
	private String name;
	private String url;
	private String logo;
	private int type;
	private int focus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	/**
	 * Two apps are equal when every field the server sends is equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WebAppInfo)) {
			return false;
		}
		WebAppInfo other = (WebAppInfo) o;
		return same(id, other.id) && same(name, other.name) && same(url, other.url)
				&& same(logo, other.logo) && type == other.type && focus == other.focus;
	}

	@Override
	public int hashCode() {
		// Hashing only id keeps hashCode consistent with equals, since equal apps always have
		// equal ids; apps that differ only in name fall into the same bucket.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Null-aware comparison: two nulls are equal, but a null and a non-null are not.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
