package com.dy.rcp.bean;

import java.util.ArrayList;

/**
 * A student's study timeline of a course (student-time-line): one entry per study, newest first.
 */
public class TimeLineBean {
	private ArrayList<TimeLine> list;

	public ArrayList<TimeLine> getList() {
		return list;
	}

	/** An entry: its type (10: a section studied), when, and what. */
	public static class TimeLine {
		private int type;
		private String time;
		private Title data;

		public int getType() {
			return type;
		}

		public String getTime() {
			return time;
		}

		public Title getData() {
			return data;
		}
	}

	/** What was studied: the chapter (pid 0) and the section under it. */
	public static class Title {
		private ArrayList<Sections> sections;

		public ArrayList<Sections> getSections() {
			return sections;
		}
	}

	public static class Sections {
		private int pid;
		private String title;

		public int getPid() {
			return pid;
		}

		public String getTitle() {
			return title;
		}
	}
}
