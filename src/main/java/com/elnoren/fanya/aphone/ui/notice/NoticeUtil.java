/*
 * Turns a flat list of notices into per-course groups. groupByCourse sorts the list newest first
 * and feeds each notice to addCourseNotices, which finds or creates the matching group. Groups
 * therefore appear in the order of their newest notice.
 */
package com.elnoren.fanya.aphone.ui.notice;

import com.android.common.utils.StringUtils;
import com.elnoren.fanya.common.model.CourseNotices;
import com.elnoren.fanya.common.model.Notice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NoticeUtil {
	/**
	 * 通知分组
	 */
	public static ArrayList<CourseNotices> groupByCourse(ArrayList<Notice> listAllNotice){
		ArrayList<CourseNotices> listCourseNotices = null;
		if(listAllNotice != null && !listAllNotice.isEmpty()){
			Comparator<Notice> comp = new Comparator<Notice>() {
				@Override
				public int compare(Notice lhs, Notice rhs) {
					// The arguments are reversed so that a larger insertime sorts first;
					// Long.compare avoids the overflow that subtracting could cause.
					return Long.compare(rhs.insertime, lhs.insertime);
				}
			};
			listCourseNotices = new ArrayList<>();
			// Sorts the caller's list in place. For example, B(course 2, t=5), A(course 1, t=3),
			// C(course 1, t=1) yield the groups [2: B] and [1: A, C].
			Collections.sort(listAllNotice, comp);
			for(Notice notice : listAllNotice){
				addCourseNotices(listCourseNotices, notice);
			}
		}
		// Null rather than an empty list when the input is null or empty.
		return listCourseNotices;
	}
	
	/**
	 * 把通知加入所属课程的分组，分组不存在时新建（缺少课程信息的通知被忽略）
	 */
	private static void addCourseNotices(ArrayList<CourseNotices> listCourseNotices, Notice notice){
		CourseNotices courseNotices = null;
		for(CourseNotices cns : listCourseNotices){
			if(cns.getCourseId().equals(notice.courseId)){
				courseNotices = cns;
				break;
			}
		}
		// The emptiness check runs only when a new group is needed, so a notice with an empty
		// courseName still joins an existing group that has its courseId.
		if(courseNotices == null){
			if(StringUtils.isEmpty(notice.courseId) || StringUtils.isEmpty(notice.courseName)){
				return;
			}
			courseNotices = new CourseNotices();
			courseNotices.setCourseId(notice.courseId);
			courseNotices.setCourseName(notice.courseName);
			listCourseNotices.add(courseNotices);
		}
		courseNotices.addNotice(notice);
	}
	
	
}
