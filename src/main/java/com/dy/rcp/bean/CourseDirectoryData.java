package com.dy.rcp.bean;

import java.util.List;

/**
 * A course directory from the article server (art/api/load): items of type T1 (chapter) or T2 (section), each
 * with its id and content.
 */
public class CourseDirectoryData {
	private int code;
	private List<CourseItem> items;

	public void setCode(int code) {
		this.code = code;
	}

	public List<CourseItem> getItems() {
		return items;
	}

	public void setItems(List<CourseItem> items) {
		this.items = items;
	}

	public static class CourseItem {
		private String t;
		private String i;
		private Content c;

		public String getT() {
			return t;
		}

		public String getI() {
			return i;
		}

		public Content getC() {
			return c;
		}
	}

	/** What an item shows. */
	public static class Content {
		private String title;

		public String getTitle() {
			return title;
		}
	}
}
