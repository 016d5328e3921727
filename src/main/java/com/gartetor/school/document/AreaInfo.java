/*
 * A serializable area record with a numeric id and a display name, read from the local table.
 */
package com.gartetor.school.document;

import java.io.Serializable;

/**
 * An area (district) that groups schools; its id selects the area's servers.
 */
public class AreaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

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

	/**
	 * The name is returned so that an ArrayAdapter, as in SchoolDistrictActivity, shows the area's
	 * name in its rows.
	 */
	@Override
	public String toString() {
		return name;
	}
}
