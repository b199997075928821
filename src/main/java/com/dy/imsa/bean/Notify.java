package com.dy.imsa.bean;

import com.google.gson.Gson;

/** A system notice message (type 101): title, HTML content, the teacher who sent it and the groups it went to. */
public class Notify {
	public String title;
	public String content;
	private String teacherName;
	private String gidsName;

	public static Notify fromJson(String json) {
		return new Gson().fromJson(json, Notify.class);
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getGidsName() {
		return gidsName;
	}
}
