/*
 * A plain holder for one school's id and display name, with no derived state.
 */
package com.elnoren.fanya.common.model;

/**
 * A school (site) of the MOOC platform.
 */
public class Site {
	public String id;
	public String name;
}
