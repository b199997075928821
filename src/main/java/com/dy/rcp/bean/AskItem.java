package com.dy.rcp.bean;

/**
 * A Q&A session of a course (get-tqe type 20 or 25): its name, description, teachers and time slots.
 */
public class AskItem {
	private String name;
	private String description;
	private int[] teacher;
	private String[] teacherName;
	private String[] timeGroup;
	private int type;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int[] getTeacher() {
		return teacher;
	}

	public String[] getTeacherName() {
		return teacherName;
	}

	public String[] getTimeGroup() {
		return timeGroup;
	}

	public int getType() {
		return type;
	}
}
