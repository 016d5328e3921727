/*
 * A plain holder for one saved login, filled row by row from the login table; every field is a
 * string and may be null.
 */
package com.gartetor.document;

/**
 * The login of an OPDS library: books under mainUrl's domain are downloaded with these credentials.
 */
public class OpdsLoginInfo {

	private String mainUrl;
	private String username;
	private String password;

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
