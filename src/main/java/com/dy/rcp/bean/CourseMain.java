package com.dy.rcp.bean;

/**
 * The home course list: {code, data: [{name, list: [course]}]}.
 */
public class CourseMain {
	private int code;
	private SubjectsMain[] data;

	public int getCode() {
		return code;
	}

	public SubjectsMain[] getData() {
		return data;
	}
}
