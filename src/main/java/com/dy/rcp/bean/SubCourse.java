/*
 * Every field of a home-list course is kept as a String, prices and flags included. Callers must
 * parse numbers and the purchase flag themselves, and must cope with null in any field that was
 * not filled. There are no setters, so values are only read back as stored.
 */
package com.dy.rcp.bean;

/**
 * A course of the home list; every value is kept as text.
 */
public class SubCourse {
	private String id;
	private String name;
	private String imgs;
	private String startTime;
	private String burden;
	private String burdenType;
	private String guide;
	private String guideNames;
	/**
	 * A flag kept as text rather than boolean, so callers compare its text.
	 */
	private String hasUserPurchased;
	private String credit;
	/**
	 * The price fields stay text; turning them into numbers is left to the reader, who must cope
	 * with empty or non-numeric text.
	 */
	private String totalPrice;
	private String sectionPrice;
	private String teachPrice;
	private String answerPrice;
	private String activityPrice;
	private String testPrice;
	private String user;
	private String userName;
	private String status;
	private String time;
	private String courseType;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgs() {
		return imgs;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getBurden() {
		return burden;
	}

	public String getBurdenType() {
		return burdenType;
	}

	public String getGuide() {
		return guide;
	}

	public String getGuideNames() {
		return guideNames;
	}

	public String getHasUserPurchased() {
		return hasUserPurchased;
	}

	public String getCredit() {
		return credit;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getSectionPrice() {
		return sectionPrice;
	}

	public String getTeachPrice() {
		return teachPrice;
	}

	public String getAnswerPrice() {
		return answerPrice;
	}

	public String getActivityPrice() {
		return activityPrice;
	}

	public String getTestPrice() {
		return testPrice;
	}

	public String getUser() {
		return user;
	}

	public String getUserName() {
		return userName;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

	public String getCourseType() {
		return courseType;
	}
}
