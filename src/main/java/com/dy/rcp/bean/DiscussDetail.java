/*
 * Holds one reply of a thread; it is Serializable with a fixed serialVersionUID so it can travel
 * in Intent extras and Bundles.
 */
package com.dy.rcp.bean;

import java.io.Serializable;

/**
 * A reply in a thread (listComment): its writer, text, time, likes, and whether it is the accepted answer (1).
 */
public class DiscussDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private int tid;
	private int uid;
	private String uName;
	private String msg;
	private String time;
	private int up;
	private boolean isUp;
	private int accepted;
	private int floorNo;

	public int getTid() {
		return tid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUp() {
		return up;
	}

	/**
	 * setUp is overloaded: an int sets the like count up, a boolean sets isUp, whether the current
	 * user liked it; setUp(5) and setUp(true) change different fields.
	 */
	public void setUp(int up) {
		this.up = up;
	}

	public boolean isUp() {
		return isUp;
	}

	public void setUp(boolean isUp) {
		this.isUp = isUp;
	}

	public int getAccepted() {
		return accepted;
	}

	public int getFloorNo() {
		return floorNo;
	}

	public void setFloorNo(int floorNo) {
		this.floorNo = floorNo;
	}
}
