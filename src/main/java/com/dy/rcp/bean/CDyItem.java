/*
 * Holds one discussion item as a Serializable value: its author, vote and click counts, state
 * flags, image attributes and a list of reply entries. Each field is reached only through its own
 * getter and setter, and no method derives one field from another. The image attributes reuse
 * Discuss.Attrs, so CDyItem and Discuss share one attachment type.
 */
package com.dy.rcp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CDyItem implements Serializable{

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
	
	/**
	 * These four flags are Boolean objects rather than primitives, so an unset flag stays null.
	 * Unboxing a getter result such as getIsUp() in an if test throws NullPointerException until
	 * the matching setter has run.
	 */
	private Boolean isComment;
	private Boolean isAccepted;
	private Boolean isUp;
	private Boolean isDown;
	
	private String ADD1;

	private Discuss.Attrs attrs;

	/**
	 * Has no initializer, so getComments() returns null until setComments is called, and callers
	 * must check before iterating.
	 */
	private ArrayList<ReplyContent> comments;
	
	public Boolean getIsDown() {
		return isDown;
	}
	public void setIsDown(Boolean isDown) {
		this.isDown = isDown;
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
	public void setIsComment(Boolean isComment) {
		this.isComment = isComment;
	}
	public void setIsAccepted(Boolean isAccepted) {
		this.isAccepted = isAccepted;
	}
	public void setADD1(String aDD1) {
		ADD1 = aDD1;
	}
	public void setAttrs(Discuss.Attrs attrs) {
		this.attrs = attrs;
	}

	public void setComments(ArrayList<ReplyContent> comments) {
		this.comments = comments;
	}
	
	
	
	public Discuss.Attrs getAttrs() {
		return attrs;
	}
	public void setFloorsCount(int floorsCount) {
		this.floorsCount = floorsCount;
	}
	
	public void setUp(int up) {
		this.up = up;
	}
	
	
	public void setIsUp(Boolean isUp) {
		this.isUp = isUp;
	}
	public String getKey() {
		return key;
	}
	
	
	
	public int getDown() {
		return down;
	}
	public String getType() {
		return type;
	}
	public int getClicks() {
		return clicks;
	}
	public String getStatus() {
		return status;
	}
	public Boolean getIsComment() {
		return isComment;
	}
	public Boolean getIsUp() {
		return isUp;
	}
	public String getADD1() {
		return ADD1;
	}
	public int getUp() {
		return up;
	}
	public int getTid() {
		return tid;
	}
	public int getUid() {
		return uid;
	}
	public Boolean getIsAccepted() {
		return isAccepted;
	}
	public String getName() {
		return name;
	}
	public String getTag() {
		return tag;
	}
	public String getUname() {
		return uname;
	}
	public int getFloorsCount() {
		return floorsCount;
	}
	public String getTime() {
		return time;
	}
	public String getMsg() {
		return msg;
	}
	
	public ArrayList<ReplyContent> getComments() {
		return comments;
	}
	
	
	
	
	
	
	/**
	 * ReplyContent is an inner class, not static, so each instance is created through an enclosing
	 * CDyItem (item.new ReplyContent()) and keeps a reference to it. Only up has a setter here, so
	 * msg, uName and time can only be read from this class.
	 */
	public class ReplyContent implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		private String msg;
		
		private int up;

		private String uName;

		private String time;

		public void setUp(int up) {
			this.up = up;
		}
		
		public String getMsg() {
			return msg;
		}
		public int getUp() {
			return up;
		}
		public String getuName() {
			return uName;
		}
		public String getTime() {
			return time;
		}
	}

	/**
	 * Lists every field except attrs. The comments list prints through ArrayList.toString, so each
	 * ReplyContent shows the default Object text, and an unset list prints as "null".
	 */
	@Override
	public String toString() {
		return "CDyItem [tid=" + tid + ", key=" + key + ", name=" + name
				+ ", tag=" + tag + ", uid=" + uid + ", uname=" + uname + ", up="
				+ up + ", down=" + down + ", msg=" + msg + ", type=" + type
				+ ", clicks=" + clicks + ", floorsCount=" + floorsCount
				+ ", time=" + time + ", status=" + status + ", isComment="
				+ isComment + ", isAccepted=" + isAccepted + ", isUp=" + isUp
				+ ", isDown=" + isDown + ", ADD1=" + ADD1 + ", comments="
				+ comments + "]";
	}
	
	
	
}
