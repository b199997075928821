package com.dy.imsa.bean;

/** What a course group carries besides its members: its course. */
public class Extra {
	private Course course;

	public Course getCourse() {
		return course;
	}
}
