/*
 * Pairs the uuid that Book.classify stores with the name shown to the user.
 */
package com.elnoren.other.document;

import java.io.Serializable;

/**
 * A shelf category. A null uuid stands for the default category (books with no classify).
 */
public class Classify implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uuid;
	public String name;

	/**
	 * Leaves uuid null, which is the default classify.
	 */
	public Classify() {
	}

	public Classify(String uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	/** The name, as list adapters show it. */
	@Override
	public String toString() {
		return name;
	}
}
