/*
 * Carries a recommended course's fields through setters and formats two of them for display.
 */
package com.dy.imsa.bean;

import java.io.Serializable;

/** A course recommended in a chat (message type 20), as JSON. */
public class CourseRecommend implements Serializable {
	private String id;
	private String name;
	private String imgs;
	private String userName;
	private int user;
	private String status;
	private String courseType;
	private float totalPrice;
	private int linkId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	/**
	 * Returns the first comma-separated entry of imgs, trimmed, or null when imgs is null or
	 * blank: "a.png, b.png" gives "a.png".
	 */
	public String getFirstImageUrl() {
		return StudyInfo.firstImage(imgs);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUser(int user) {
		this.user = user;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * A price above 0 shows with ¥ and the float's own text, such as ¥19.9 or ¥20.0; 0 or less
	 * shows 免费.
	 */
	public String getTotalPriceFormat() {
		return totalPrice > 0 ? "¥" + totalPrice : "免费";
	}
}
