package com.dy.rcp.bean;

/**
 * A question of a bank, as ebs list-bank-question gives it: its id and its text (HTML).
 */
public class QBTitleItem {
	private int id;
	private String desc;

	public int getId() {
		return id;
	}

	public String getDesc() {
		return desc;
	}
}
