/*
 * Holds one bound account as an app id plus an account name, filled in through setters.
 */
package com.gartetor.school;

/**
 * An account the user has bound to one of the web apps.
 */
public class AccountInfo {

	private String appId;
	private String account;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
