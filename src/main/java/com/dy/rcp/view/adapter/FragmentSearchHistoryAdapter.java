/*
 * Lists past search words as plain TextView rows sized from the screen. Each row is at least a
 * tenth of the screen height tall and at most the screen width wide. getView reads whatever sizes
 * were set last; before either setter is called, both are 0.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The words searched before, newest first; each row is a tenth of the screen high.
 */
public class FragmentSearchHistoryAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<String> words = new ArrayList<String>();
	private int screenWidth;
	private int screenHeight;

	public FragmentSearchHistoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the words without notifying observers. The list must not be null, because getCount
	 * reads its size.
	 */
	public void getList(ArrayList<String> words) {
		this.words = words;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		t.setText(words.get(position));
		// For a screen 1920 pixels high, the minimum row height is 192 pixels. Integer division
		// drops any remainder.
		t.setMinimumHeight(screenHeight / 10);
		t.setMaxWidth(screenWidth);
		// Padding is given in raw pixels, not dp.
		t.setPadding(24, 0, 24, 0);
		t.setGravity(android.view.Gravity.CENTER_VERTICAL);
		return t;
	}
}
