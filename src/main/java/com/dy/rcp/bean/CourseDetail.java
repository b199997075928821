/*
 * Carries what is shown for one course: its type, prices, start time, purchase state, join count,
 * score and guide users as uid and uname pairs. It is Serializable, so the nested GuideNames
 * entries also implement Serializable and can be written along with it.
 */
package com.dy.rcp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情
 */
public class CourseDetail implements Serializable{
	

	
	private String courseType;
	
	private float totalPrice;
	
	private String startTime;
	private boolean hasUserPurchased;
	private String name;
	private String imgs;
	private int teachPrice;// 单价
	private String detailUrl;
	private String[] allType;// 答疑类型
	private int joinCnt; //加入人数
	private float score;// 分值
	/*
	 * uid : uname 
	 */
	private List<GuideNames> guideNames =  new ArrayList<>();

	private int user;
	private int bankId;
	
	public String getCourseType() {
		return courseType;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	public float getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}
	public int getUser() {
		return user;
	}
	public void setUser(int user) {
		this.user = user;
	}
	
	
	/**
	 * bankId, startTime, name, imgs, teachPrice, allType, joinCnt and score have getters but no
	 * setters in this class. Until some other code fills them they read as 0 or null.
	 */
	public int getBankId() {
		return bankId;
	}
	public String getStartTime() {
		return startTime;
	}
	public boolean isHasUserPurchased() {
		return hasUserPurchased;
	}
	public void setHasUserPurchased(boolean hasUserPurchased) {
		this.hasUserPurchased = hasUserPurchased;
	}
	public String getName() {
		return name;
	}
	public String getImgs() {
		return imgs;
	}

	public int getTeachPrice() {
		return teachPrice;
	}
	
	public String[] getAllType() {
		return allType;
	}
	public int getJoinCnt() {
		return joinCnt;
	}
	public float getScore() {
		return score;
	}
	
	
	public List<GuideNames> getGuideNames() {
		return guideNames;
	}
	/**
	 * Replaces the list outright, so passing null undoes the empty-list default and
	 * getGuideNames() then returns null.
	 */
	public void setGuideNames(List<GuideNames> guideNames) {
		this.guideNames = guideNames;
	}
	
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public static class GuideNames implements Serializable{
		private String uid;
		private String uname;
		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getUname() {
			return uname;
		}
		public void setUname(String uname) {
			this.uname = uname;
		}
		
	}
}
