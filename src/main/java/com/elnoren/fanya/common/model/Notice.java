/*
 * Holds one course notice with its sender, send time, title, content and owning course;
 * CourseNotices collects these for each course.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A course notice; insertime in milliseconds.
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String cxid;
	public String senderName;
	public long insertime;
	public String title;
	public String content;
	public String courseId;
	public String courseName;
}
