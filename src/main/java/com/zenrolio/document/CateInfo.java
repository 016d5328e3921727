/*
 * Holds a category's id and name as strings, both null until set.
 */
package com.zenrolio.document;

/**
 * A category: its id and name.
 */
public class CateInfo {

	private String cId;
	private String name;

	/**
	 * getcId and setcId take their case from the field cId.
	 */
	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
