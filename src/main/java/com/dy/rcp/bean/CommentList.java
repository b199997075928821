package com.dy.rcp.bean;

import java.util.List;

/**
 * A comment of a course evaluation (its writer, text, time, and attrs such as {"SCORE":"3","IMG":"a|b"}), with
 * its replies.
 */
public class CommentList {
	private int tid;
	private int pid;
	private int topicId;
	private String uname;
	private String msg;
	private String time;
	private String attrs;
	private List<CommentList> replys;

	public int getTid() {
		return tid;
	}

	public int getPid() {
		return pid;
	}

	public int getTopicId() {
		return topicId;
	}

	public String getUname() {
		return uname;
	}

	public String getMsg() {
		return msg;
	}

	public String getTime() {
		return time;
	}

	public String getAttrs() {
		return attrs;
	}

	public List<CommentList> getReplys() {
		return replys;
	}

	public void setReplys(List<CommentList> replys) {
		this.replys = replys;
	}
}
