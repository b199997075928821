package com.dy.rcp.bean;

/**
 * A topic: its id, and whether the user has commented on it.
 */
public class TopicList {
	private int tid;
	private boolean isComment;

	public int getTid() {
		return tid;
	}

	public boolean isComment() {
		return isComment;
	}
}
