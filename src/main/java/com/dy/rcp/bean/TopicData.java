package com.dy.rcp.bean;

import java.util.List;

/**
 * The topics of a course (listTopic).
 */
public class TopicData {
	private List<TopicList> list;

	public List<TopicList> getList() {
		return list;
	}
}
