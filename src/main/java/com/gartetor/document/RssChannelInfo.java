/*
 * A plain holder for one channel's uuid, name, logo, page address and an int needLogin code.
 */
package com.gartetor.document;

/**
 * A channel of the home screen, as the resource catalogue lists it.
 */
public class RssChannelInfo {
	private String uuid;
	private String name;
	private String logoUrl;
	private String url;
	/**
	 * An int code rather than a boolean, and 0 when never set.
	 */
	private int needLogin;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}
}
