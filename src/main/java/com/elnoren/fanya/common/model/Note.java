/*
 * Holds a user's note tied to chapter, class and course ids; Gear reads its knowledge relation
 * from the "knowledge" key.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * The user's note on one chapter (nodeid); content is HTML, lastmodifytime in milliseconds.
 */
public class Note implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content;
	public String nodeid;
	public String clazzid;
	public String courseid;
	public long lastmodifytime;
	public Knowledge knowledge;
}
