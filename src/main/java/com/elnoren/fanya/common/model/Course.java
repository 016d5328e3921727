/*
 * Holds a course with its classes and chapters as Gear builds them from JSON, and works out each
 * chapter's display state. Gear fills clazzList from the "clazzList" key or else "clazz", and
 * chapterList from "chapterList" or else "knowledge". calShowStatus then walks the chapters so
 * that each one caches its status.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A course with its classes and its chapter tree (chapterList, in display order).
 */
public class Course implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String imageurl;
	public String creator;
	public String provideschool;
	public ArrayList<Clazz> clazzList;
	public List<Knowledge> chapterList;

	/**
	 * Private, so Gear's public-field mapping never sets it from JSON; it changes only through
	 * setSelected.
	 */
	private boolean selected;

	/**
	 * Whether the current user is a student of one of this course's classes.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A linear scan of chapterList; returns null when the list or the id is null, or when no
	 * chapter matches.
	 */
	public Knowledge getKnowledgeById(String id) {
		if (chapterList != null && id != null) {
			for (Knowledge knowledge : chapterList) {
				if (id.equals(knowledge.id)) {
					return knowledge;
				}
			}
		}
		return null;
	}

	/**
	 * Works out the show status of every chapter from its status and job counts.
	 */
	public void calShowStatus() {
		// Knowledge caches its status after the first computation, so call this again after
		// chapter fields change; otherwise the chapters keep their old status.
		if (chapterList != null) {
			for (Knowledge knowledge : chapterList) {
				knowledge.calShowStatus();
			}
		}
	}
}
