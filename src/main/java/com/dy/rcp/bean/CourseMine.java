/*
 * Describes one course in the user's own list: its ids, name, images, progress, status, type,
 * detail link and a nested CourseMineDetail holding counts and credits. Field declarations are
 * spread between the methods, but each is plain private state with no derived value.
 */
package com.dy.rcp.bean;

public class CourseMine
{
	private int bankId;
	private int cid;
	private String description;
	private int id;
	private String imgs;
	private String name;
	private float process;
	private int uid;
	private String link_id;
	
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public CourseMineDetail getDetail() {
		return detail;
	}
	public void setDetail(CourseMineDetail detail) {
		this.detail = detail;
	}
	/**
	 * Stays null until setDetail is called, so callers of getDetail() must check it.
	 */
	private CourseMineDetail detail;
	private String status;
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getBankId() {
		return bankId;
	}
	public int getCid() {
		return cid;
	}
	public String getDescription() {
		return description;
	}
	public int getId() {
		return id;
	}
	public String getImgs() {
		return imgs;
	}
	public String getName() {
		return name;
	}
	public float getProcess() {
		return process;
	}
	
	/**
	 * Prints only the fields declared at the top of the class. status, detail, courseType,
	 * detailUrl and link_id are left out of the text.
	 */
	@Override
	public String toString() {
		return "CourseMine [bankId=" + bankId + ", cid=" + cid
				+ ", description=" + description + ", id=" + id + ", imgs="
				+ imgs + ", name=" + name + ", process=" + process + ", uid="
				+ uid + "]";
	}
	private String courseType;

    private String detailUrl; //活动详情url
	public String getCourseType() {
		return courseType;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getLink_id() {
		return link_id;
	}
	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

}
