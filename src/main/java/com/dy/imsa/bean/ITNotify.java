package com.dy.imsa.bean;

/**
 * A friend request message (type 10): status 2 refused, 4 friends, else waiting; req: who asked (l) whom (r), the
 * request's id (oid), its message and both users' names and images.
 */
public class ITNotify {
	private int status;
	private ITNotifyDetail req;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ITNotifyDetail getReq() {
		return req;
	}

	public static class ITNotifyDetail {
		private String l;
		private String r;
		private String oid;
		private String msg;
		private String lName;
		private String lImg;
		private String rName;
		private String rImg;

		public String getL() {
			return l;
		}

		public String getR() {
			return r;
		}

		public String getOid() {
			return oid;
		}

		public String getMsg() {
			return msg;
		}

		public String getlName() {
			return lName;
		}

		public String getlImg() {
			return lImg;
		}

		public String getrName() {
			return rName;
		}

		public String getrImg() {
			return rImg;
		}
	}
}
