package com.dy.imsa.bean;

import java.util.ArrayList;
import java.util.List;

/** A chat group (SRV-I get-grp-info): gType CHAT_GRP for a plain group, else a course's group with its course. */
public class Group {
	private String gType;
	private Extra ext;
	private List<GroupMember> users = new ArrayList<GroupMember>();

	public String getgType() {
		return gType;
	}

	public Extra getExt() {
		return ext;
	}

	public List<GroupMember> getUsers() {
		return users;
	}

	@Override
	public String toString() {
		return "Group[gType=" + gType + ", users=" + users.size() + "]";
	}
}
