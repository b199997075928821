/*
 * Read-only holders for an evaluation and its nested paper and answer record. No setters or
 * constructors are declared, so every field keeps the value it was filled with, and the getters
 * return it unchanged, lists and nested objects included.
 */
package com.dy.rcp.bean;

import java.util.List;

/**
 * An evaluation (a paper) of a course (get-tqe type 30): its name, price, time slots ("begin,end"), paper and the
 * user's answer record (null before any).
 */
public class ReviewsItem {
	private String name;
	private String description;
	private double price;
	private String time;
	private List<String> timeGroup;
	private Extra extra;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public double getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}

	public List<String> getTimeGroup() {
		return timeGroup;
	}

	public Extra getExtra() {
		return extra;
	}

	public static class Extra {
		/**
		 * Public field with no getter, read directly; Paper exposes its name the same way.
		 */
		public Paper paper;
		private Record record;

		public Record getRecord() {
			return record;
		}
	}

	public static class Paper {
		public String name;
	}

	public static class Record {
		private int id;
		private int bankId;
		private int p2bId;
		/**
		 * The status stays as raw text; no values are checked here.
		 */
		private String a_status;
		private String submitTime;
		private String answerIds;

		public int getId() {
			return id;
		}

		public int getBankId() {
			return bankId;
		}

		public int getP2bId() {
			return p2bId;
		}

		public String getA_status() {
			return a_status;
		}

		public String getSubmitTime() {
			return submitTime;
		}

		public String getAnswerIds() {
			return answerIds;
		}
	}
}
