package com.dy.rcp.bean;

/**
 * A course or question bank as get-course gives it: the fields of CourseDetail plus its id and link.
 */
public class CourseNewlyBean extends CourseDetail {
	private int id;
	private String linkId;

	public int getId() {
		return id;
	}

	public String getLinkId() {
		return linkId;
	}
}
