/*
 * Holds one process-wide school in a static field; setCurrentSchool replaces it and
 * getCurrentSchool returns that reference.
 */
package com.zenrolio.logic;

import com.zenrolio.document.SchoolInfo;

/**
 * The school the user logged in to, for every screen of the tab UI; null before the login.
 */
public class SchoolHolder {
	private static SchoolInfo currentSchool;

	public static SchoolInfo getCurrentSchool() {
		return currentSchool;
	}

	public static void setCurrentSchool(SchoolInfo school) {
		currentSchool = school;
	}
}
