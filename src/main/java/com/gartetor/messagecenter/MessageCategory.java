/*
 * Describes one message center category; it is Serializable because MessageCenterActivity passes
 * it to each MessageListFragment under the "category" argument.
 */
package com.gartetor.messagecenter;

import java.io.Serializable;

/**
 * A category of the message center, one list (tab) each; some are shown only to a logged-in
 * user (needLogin 1).
 */
public class MessageCategory implements Serializable {
	/**
	 * Kept fixed so a serialized category still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int needLogin;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}
}
