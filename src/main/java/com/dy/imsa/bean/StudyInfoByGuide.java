package com.dy.imsa.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What a guide teacher sees of a student in one course (rcp usr/guide-merge). */
public class StudyInfoByGuide {
	private StudyInfo.UserInfo uInfo;
	private StudyInfo.StudyProgress uProgress;
	private List<StudyInfo.StudyProgressChartItem> last7 = new ArrayList<StudyInfo.StudyProgressChartItem>();
	private int userDynamic;
	private int courseDynamic;
	private StudyInfo.StudyTrends trends;
	private StudyInfo.CourseComments cComment;
	private StudyInfo.UserEvaluation uStyle;
	/** The courses the student still studies, by the course they came with. */
	private Map<String, List<StudyInfo.StudyCourse>> taskCourse;

	public StudyInfo.UserInfo getuInfo() {
		return uInfo;
	}

	public StudyInfo.StudyProgress getuProgress() {
		return uProgress;
	}

	public List<StudyInfo.StudyProgressChartItem> getLast7ChartItems() {
		return last7;
	}

	public int getUserDynamic() {
		return userDynamic;
	}

	public int getCourseDynamic() {
		return courseDynamic;
	}

	public StudyInfo.StudyTrends getTrends() {
		return trends;
	}

	public StudyInfo.CourseComments getcComment() {
		return cComment;
	}

	public StudyInfo.UserEvaluation getuStyle() {
		return uStyle;
	}

	/** The courses the student still studies besides the course cid. */
	public List<StudyInfo.StudyCourse> getTaskCourse(String cid) {
		List<StudyInfo.StudyCourse> l = new ArrayList<StudyInfo.StudyCourse>();
		if (taskCourse != null && taskCourse.get(cid) != null) {
			l.addAll(taskCourse.get(cid));
		}
		return l;
	}

	@Override
	public String toString() {
		return "StudyInfoByGuide[usr=" + (uInfo == null ? null : uInfo.getUsr()) + "]";
	}
}
