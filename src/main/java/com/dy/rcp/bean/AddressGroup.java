package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A group of the address list (gType GRP, T-GRP, S-GRP, DEFAULT) and its members.
 */
public class AddressGroup {
	private String name;
	private String gType;
	private List<AddressGroupItem> users;

	public String getName() {
		return name;
	}

	public String getgType() {
		return gType;
	}

	public List<AddressGroupItem> getUsers() {
		return users;
	}

	/** The uuids of the items, joined by commas. */
	public static String getUUids(Collection<AddressGroupItem> items) {
		StringBuilder sb = new StringBuilder();
		for (AddressGroupItem item : items) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(item.getUuid());
		}
		return sb.toString();
	}

	public static String getUUids(Map<String, AddressGroupItem> items) {
		return getUUids(items.values());
	}

	/** The items whose name or uuid holds key. */
	public static List<Object> searchGroupData(List<AddressGroupItem> items, String key) {
		List<Object> found = new ArrayList<Object>();
		if (items != null) {
			for (AddressGroupItem item : items) {
				if ((item.getName() != null && item.getName().contains(key))
						|| (item.getUuid() != null && item.getUuid().contains(key))) {
					found.add(item);
				}
			}
		}
		return found;
	}

	/** A member: a user, or (type CHAT_GRP, COURSE_GRP) a group chat. */
	public static class AddressGroupItem {
		private String id;
		private String uuid;
		private String name;
		private String img;
		private String role;
		private String type;
		private boolean isSelected;

		public String getId() {
			return id;
		}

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

		public String getType() {
			return type;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setIsSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}
}
