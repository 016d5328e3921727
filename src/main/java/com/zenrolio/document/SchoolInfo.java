/*
 * Holds a school as an int id and four strings, with a getter and setter each. It is Serializable,
 * so a whole school can be passed on in serialized form.
 */
package com.zenrolio.document;

import java.io.Serializable;

/**
 * A school (library unit): logo and OPAC address; domain is the OPAC's host, URL-encoded.
 */
public class SchoolInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is 0 until set. SqliteSchoolsDao uses it as the table key and stores the other four
	 * fields in columns of the same names.
	 */
	private int id;
	private String name;
	private String logo;
	private String opacUrl;
	private String domain;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getOpacUrl() {
		return opacUrl;
	}

	public void setOpacUrl(String opacUrl) {
		this.opacUrl = opacUrl;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
