package com.dy.rcp.bean;

/**
 * A group chat of the study groups list: its name, picture and chat group.
 */
public class StudyGroupItem {
	private String gname;
	private String img;
	private ChatGrp chatGrp;

	public String getGname() {
		return gname;
	}

	public String getImg() {
		return img;
	}

	public ChatGrp getChatGrp() {
		return chatGrp;
	}

	public static class ChatGrp {
		private String id;

		public String getId() {
			return id;
		}
	}
}
