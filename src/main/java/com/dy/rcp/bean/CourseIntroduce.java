package com.dy.rcp.bean;

/**
 * A part of a course's introduction: its title and HTML.
 */
public class CourseIntroduce {
	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
