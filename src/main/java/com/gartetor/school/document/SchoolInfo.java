/*
 * A serializable school record with its id, the id of its area, a display name and a domain, as
 * stored in the schools table.
 */
package com.gartetor.school.document;

import java.io.Serializable;

/**
 * A school (library unit) of an area; domain is the school's OPAC domain used by the ISBN
 * search.
 */
public class SchoolInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * This matches the id of an AreaInfo, and SqliteSchoolsDao.getSchools selects by it.
	 */
	private int areaId;
	private String name;
	private String domain;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * An ArrayAdapter shows this value, so school list rows display the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
