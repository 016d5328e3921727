/*
 * Process-wide mutable static state: the current course, the current class, the user's class list,
 * and a flag that marks that list as stale.
 */
package com.elnoren.fanya.common;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class Global {
    /**
     * 当前课程
     */
    public static Course curCourse;

    /**
     * 当前班级
     */
    public static Clazz curClazz;

    /**
     * 我的班级列表
     */
    public static ArrayList<Clazz> myClazzList;

    /**
     * 我的班级列表是否需要更新
     */
    public static boolean updateClazz = false;
}
