/*
 * One page of comments: its list and total, with pageNo and pageSize as public fields.
 */
package com.dy.rcp.bean;

import java.util.List;

/**
 * A page of comments (listComment).
 */
public class CommentData {
	private List<CommentList> list;
	private int total;
	public int pageNo;
	public int pageSize;

	public List<CommentList> getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}
}
