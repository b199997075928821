package com.dy.rcp.bean;

/**
 * A subject of a category: its name and picture.
 */
public class Subjects {
	private String name;
	private String pic;

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}
}
