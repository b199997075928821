package com.dy.rcp.bean;

/**
 * The menu of all categories: {content: [{top_title, subjects: [{name, pic}]}]}.
 */
public class CourseBean {
	private Content[] content;

	public Content[] getContent() {
		return content;
	}
}
