/*
 * Mirrors a response with a code, a message and a data block listing a course's directory entries.
 * Each DirectoryItem can hold childItems, so the entries form a tree of any depth.
 */
package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.List;

public class CourseDirectory {
	public int code;
	public String msg;
	public DirectoryData data;
	
	public static class DirectoryData {
		public int cid;
		public int price;
		public String status;
		
		/**
		 * isbuy starts false and items starts empty, so a fresh DirectoryData reads as not bought
		 * and has no entries.
		 */
		public boolean isbuy = false;
		public List<DirectoryItem> items = new ArrayList<>();
	}
	
	public static class DirectoryItem {
		public String name;
		public int price;
		public String status;
		public String extra;
		public String content;
		public String tid;
		public String time;
		public List<String> refTag;
		public List<String> nextTag;
		public List<String> preTag;
		public int pid;
		public boolean hasPurchased;
		public List<DirectoryItem> childItems;
	}
}
