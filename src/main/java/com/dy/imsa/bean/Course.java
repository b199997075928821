/*
 * Plain data holder for one course record, with accessors for every field. Its one piece of logic
 * extracts the first entry from the comma-separated imgs string.
 */
package com.dy.imsa.bean;

import android.text.TextUtils;

public class Course {
	private int			id;
	private String		name;
	private String		imgs;
	private String		startTime;
	private float		totalPrice;
	private float		sectionPrice;
	private float		teachPrice;
	private String		userName;
	private int			joinCnt;
	private float		score;
	private String		courseType;
	private int			bankId;
	private String		status;

	public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

	public int getBankId() {
        return bankId;
    }

	public int getId() {
        return id;
    }

	public String getCourseType() {
        return courseType;
    }

	public void setSectionPrice(float sectionPrice) {
        this.sectionPrice = sectionPrice;
    }

	public void setTeachPrice(float teachPrice) {
        this.teachPrice = teachPrice;
    }

	public void setUserName(String userName) {
        this.userName = userName;
    }

	public void setId(int id) {
        this.id = id;
    }

	public void setName(String name) {
        this.name = name;
    }

	public void setImgs(String imgs) {
        this.imgs = imgs;
    }

	public void setJoinCnt(int joinCnt) {
        this.joinCnt = joinCnt;
    }

	public void setScore(float score) {
        this.score = score;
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

	public float getTotalPrice() {
		return totalPrice;
	}

	public float getSectionPrice() {
		return sectionPrice;
	}

	public float getTeachPrice() {
		return teachPrice;
	}

	public String getUserName() {
		return userName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
        this.status = status;
    }

	public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

	public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

	public void setBankId(int bankId) {
        this.bankId = bankId;
    }

	public int getJoinCnt() {
		return joinCnt;
	}

	public float getScore() {
		return score;
	}

	/**
	 * Returns the text before the first comma, or the whole string if there is no comma. For
	 * example, "a.jpg,b.jpg" gives "a.jpg" and "a.jpg" gives "a.jpg". A null or empty imgs gives
	 * null, and ",b.jpg" gives an empty string.
	 */
	public String getFirstImageUrl() {
		String res = null;
		if (!TextUtils.isEmpty(imgs)) {
			if (imgs.contains(",")) {
				int index = imgs.indexOf(",");
				try {
					res = imgs.substring(0, index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				res = imgs;
			}
		}
		return res;
	}

	@Override
	public String toString() {
		// status is not included in this string.
		return "Course [id=" + id + ", name=" + name + ", imgs=" + imgs + ", startTime=" + startTime + ", totalPrice=" + totalPrice
		        + ", sectionPrice=" + sectionPrice + ", teachPrice=" + teachPrice + ", userName=" + userName + ", joinCnt=" + joinCnt
		        + ", score=" + score + ", courseType=" + courseType + ", bankId=" + bankId + "]";
	}
}
