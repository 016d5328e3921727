/*
 * Links a class id to its Course; Gear reads course as a single-model relation under the "course"
 * key.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A class (teaching group) of a course.
 */
public class Clazz implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public Course course;
}
