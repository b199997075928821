/*
 * Holds one discussion post as a Serializable value: author, vote and click counts, state flags,
 * image attributes and a list of DiscussDetail replies. Unlike CDyItem, its four state flags are
 * primitive booleans that default to false, so they can never read as null. The nested Attrs type
 * carries the post's image and is also used by CDyItem.
 */
package com.dy.rcp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Discuss implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	private int tid;
	private String key;
	private String name;
	private String tag;
	private int uid;
	private String uname;
	private int up;
	private int down;
	private String msg;
	private String type;
	private int clicks;
	private int floorsCount;
	private String time;
	private String status;
	
	private boolean isComment;
	private boolean isAccepted;
	private boolean isUp;
	private boolean isDown;
	
	private String ADD1;

	/**
	 * Has no initializer, so getAttrs() returns null until setAttrs runs. toString leaves attrs
	 * out.
	 */
	private Attrs attrs;

	/**
	 * Null until setComments is called, and toString then prints it as "null".
	 */
	private ArrayList<DiscussDetail> comments;
	
	public Attrs getAttrs() {
		return attrs;
	}
	public void setFloorsCount(int floorsCount) {
		this.floorsCount = floorsCount;
	}
	/**
	 * The getters isComment() and isAccepted() pair with setters named setComment and setAccepted,
	 * without the "is".
	 */
	public boolean isComment() {
		return isComment;
	}
	public void setComment(boolean isComment) {
		this.isComment = isComment;
	}
	public boolean isAccepted() {
		return isAccepted;
	}
	public void setAccepted(boolean isAccepted) {
		this.isAccepted = isAccepted;
	}
	public boolean isUp() {
		return isUp;
	}
	/**
	 * setUp and setDown are each overloaded. The boolean form writes the isUp or isDown flag, and
	 * the int form writes the up or down count. For example, setUp(3) sets up to 3 and leaves isUp
	 * unchanged. A Boolean or Integer argument resolves by its unboxed type.
	 */
	public void setUp(boolean isUp) {
		this.isUp = isUp;
	}
	public boolean isDown() {
		return isDown;
	}
	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}
	public void setUp(int up) {
		this.up = up;
	}
	
	public int getUp() {
		return up;
	}
	public int getDown() {
		return down;
	}
	public int getTid() {
		return tid;
	}
	public String getKey() {
		return key;
	}
	public String getName() {
		return name;
	}
	public String getTag() {
		return tag;
	}
	public int getUid() {
		return uid;
	}
	public String getUname() {
		return uname;
	}
	public String getMsg() {
		return msg;
	}
	public String getType() {
		return type;
	}
	public int getClicks() {
		return clicks;
	}
	public int getFloorsCount() {
		return floorsCount;
	}
	public String getTime() {
		return time;
	}
	public String getStatus() {
		return status;
	}
	public String getADD1() {
		return ADD1;
	}
	public ArrayList<DiscussDetail> getComments() {
		return comments;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public void setDown(int down) {
		this.down = down;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setClicks(int clicks) {
		this.clicks = clicks;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setADD1(String aDD1) {
		ADD1 = aDD1;
	}
	public void setComments(ArrayList<DiscussDetail> comments) {
		this.comments = comments;
	}
	public void setAttrs(Attrs attrs) {
		this.attrs = attrs;
	}
	@Override
	public String toString() {
		return "Discuss [tid=" + tid + ", key=" + key + ", name=" + name
				+ ", tag=" + tag + ", uid=" + uid + ", uname=" + uname + ", up="
				+ up + ", down=" + down + ", msg=" + msg + ", type=" + type
				+ ", clicks=" + clicks + ", floorsCount=" + floorsCount
				+ ", time=" + time + ", status=" + status + ", isComment="
				+ isComment + ", isAccepted=" + isAccepted + ", isUp=" + isUp
				+ ", isDown=" + isDown + ", ADD1=" + ADD1 + ", comments="
				+ comments + "]";
	}
	
	/**
	 * Declares its own fixed serialVersionUID, so serialized Attrs remain readable across
	 * compatible edits to the class.
	 */
	public static class Attrs implements Serializable{
		private static final long serialVersionUID = -2427481748616201175L;
		private String img;

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}
		
		
	}
	
}
