package com.dy.rcp.bean;

/**
 * A discussion group just made: its group id.
 */
public class CreateGroup {
	private String ugid;

	public String getUgid() {
		return ugid;
	}
}
