/*
 * A plain holder for one region's id and display name, with no derived state.
 */
package com.elnoren.fanya.common.model;

/**
 * A region of schools, as listed by Api.areas.
 */
public class Area {
	public String id;
	public String name;
}
