package com.dy.rcp.bean;

/**
 * An evaluation of a course as listTopic (topic COMMENT) gives it: its writer, text, time and attrs (its images).
 */
public class CommentNewlyBean {
	private String uname;
	private String msg;
	private String time;
	private Attrs attrs;

	public String getUname() {
		return uname;
	}

	public String getMsg() {
		return msg;
	}

	public String getTime() {
		return time;
	}

	public Attrs getAttrs() {
		return attrs;
	}

	/** What the evaluation holds beside its text: its images, "a|b". */
	public static class Attrs {
		private String IMG;

		public String getIMG() {
			return IMG;
		}
	}
}
