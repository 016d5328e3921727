/*
 * Groups notices under one course id and name, in a list that starts empty and grows through
 * addNotice.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;

/**
 * The notices of one course.
 */
public class CourseNotices {
	private String courseId;
	private String courseName;
	/**
	 * Created empty so getListNotice never returns null; addNotice keeps insertion order and
	 * accepts duplicates.
	 */
	private ArrayList<Notice> listNotice = new ArrayList<Notice>();

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void addNotice(Notice notice) {
		listNotice.add(notice);
	}

	/**
	 * Returns the live list, not a copy, so any change a caller makes shows up in this object.
	 */
	public ArrayList<Notice> getListNotice() {
		return listNotice;
	}
}
