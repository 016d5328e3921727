/*
 * Holds one classmate and turns them into a User, so user screens can show them.
 */
package com.elnoren.fanya.common.model;

/**
 * A student of the same class.
 */
public class Classmate {
	public String id;
	public String cxid;
	public String realName;

	/**
	 * cxid becomes both id and userid, and the avatar address is built from cxid; every other User
	 * field stays null.
	 */
	public User convertToUser() {
		User user = new User();
		user.id = cxid;
		user.userid = cxid;
		user.name = realName;
		user.imageurl = String.format("http://mooc.example/u/28/%s", cxid);
		return user;
	}
}
