package com.dy.rcp.bean;

/**
 * A search tip: a course ("10") or a question bank ("20") whose name matches what is typed.
 */
public class KeyWord {
	private String key;
	private int id;
	private String type;

	public KeyWord(String key, int id, String type) {
		this.key = key;
		this.id = id;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}
}
