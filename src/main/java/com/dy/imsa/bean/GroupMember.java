package com.dy.imsa.bean;

/** A member of a chat group: uuid "U-n", role GUIDE, ANSWER or MEMBER. */
public class GroupMember {
	private String uuid;
	private String name;
	private String img;
	private String role;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getRole() {
		return role;
	}
}
