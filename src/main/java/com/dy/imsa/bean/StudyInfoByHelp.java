/*
 * Holds a help teacher's view of one student: the profile, search and browse records, guessed
 * interests and courses, all read through getters; the two lists start empty, while uInfo and the
 * record objects may be null.
 */
package com.dy.imsa.bean;

import java.util.ArrayList;
import java.util.List;

/** What a help teacher sees of a student (rcp usr/help-merge). */
public class StudyInfoByHelp {
	private StudyInfo.UserInfo uInfo;
	private StudyInfo.SearchRecords uSearchLog;
	private StudyInfo.BrowseRecords uBsLog;
	private List<StudyInfo.GuessInterest> uGuss = new ArrayList<StudyInfo.GuessInterest>();
	private List<StudyInfo.StudyCourse> uCourse = new ArrayList<StudyInfo.StudyCourse>();

	public StudyInfo.UserInfo getuInfo() {
		return uInfo;
	}

	public StudyInfo.SearchRecords getuSearchLog() {
		return uSearchLog;
	}

	public StudyInfo.BrowseRecords getuBsLog() {
		return uBsLog;
	}

	public List<StudyInfo.GuessInterest> getuGuss() {
		return uGuss;
	}

	public List<StudyInfo.StudyCourse> getuCourse() {
		return uCourse;
	}

	@Override
	public String toString() {
		// Reads uCourse.size() directly, which is safe only while the list keeps its initial
		// non-null value; a null uInfo prints as null.
		return "StudyInfoByHelp[usr=" + (uInfo == null ? null : uInfo.getUsr()) + ", courses=" + uCourse.size() + "]";
	}
}
