/*
 * Holds a user's account and profile strings; every field is public, so Gear maps each one from
 * the key of the same name.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A MOOC user. Passed between screens as the "user" extra; jsonString holds the login reply it was
 * parsed from, which MoocConfig stores.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String email;
	public String password;
	public String userid;
	public String username;
	public String name;
	public String roleid;
	public String schoolid;
	public String imageurl;
	public String jsonString;

	public String title;
	public String school;
	public String duty;
	public String department;
	public String weibo;
	public String website;
	public String clazz;
	public String studentID;
	public String award;
	public String description;

	/**
	 * Gear's newInstance needs this no-argument constructor.
	 */
	public User() {
	}

	/**
	 * Sets only the login credentials and leaves every other field null.
	 */
	public User(String email, String password) {
		this.email = email;
		this.password = password;
	}
}
