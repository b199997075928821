package com.dy.rcp.bean;

/**
 * An item of a pop-up menu: its icon and text.
 */
public class MenuInfo {
	private int drawable;
	private String text;

	public MenuInfo(int drawable, String text) {
		this.drawable = drawable;
		this.text = text;
	}

	public int getDrawable() {
		return drawable;
	}

	public String getText() {
		return text;
	}
}
