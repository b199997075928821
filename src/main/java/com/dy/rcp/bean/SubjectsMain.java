package com.dy.rcp.bean;

/**
 * A section of the home list: its title and courses.
 */
public class SubjectsMain {
	private String name;
	private SubCourse[] list;

	public String getName() {
		return name;
	}

	public SubCourse[] getList() {
		return list;
	}
}
