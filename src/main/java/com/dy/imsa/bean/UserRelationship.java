package com.dy.imsa.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** How the user stands to a chat partner in one course (rcp usr/get-chat-rel): role GUIDE, HELP or MEMBER. */
public class UserRelationship implements Serializable {
	private String cid;
	private String cname;
	private String role;

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}

	public String getRole() {
		return role;
	}

	/** The relationships in which the user guides the partner. */
	public static ArrayList<UserRelationship> getGuideRel(List<UserRelationship> rels) {
		ArrayList<UserRelationship> l = new ArrayList<UserRelationship>();
		for (UserRelationship r : rels) {
			if ("GUIDE".equals(r.role)) {
				l.add(r);
			}
		}
		return l;
	}
}
