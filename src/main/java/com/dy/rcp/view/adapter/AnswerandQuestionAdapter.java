/*
 * Keeps the session list and purchase flag given by changeData, and turns each session into four
 * lines of text for a row.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.rcp.bean.AskItem;

import java.util.ArrayList;

/**
 * The Q&A sessions of a course (type 1) or question bank (type 2): name, teachers, times, description; the
 * times show only once the course is bought.
 */
public class AnswerandQuestionAdapter extends BaseAdapter {
	private final Context context;
	private final int type;
	private ArrayList<AskItem> items = new ArrayList<AskItem>();
	private boolean hasPurchased;

	public AnswerandQuestionAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * Replaces the list and flag without notifying, so the caller triggers the redraw.
	 */
	public void changeData(ArrayList<AskItem> items, boolean hasPurchased) {
		this.items = items;
		this.hasPurchased = hasPurchased;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AskItem item = items.get(position);
		// A null teacher list gives an empty line. Otherwise the names are joined with "、" after
		// the label, so teachers A and B give 老师：A、B.
		String teachers = item.getTeacherName() == null ? "" : "老师：" + TextUtils.join("、", item.getTeacherName());
		// Times appear only when the course is bought and the list is non-null; otherwise the line
		// is empty.
		String times = hasPurchased && item.getTimeGroup() != null ? "时间：" + TextUtils.join("、", item.getTimeGroup()) : "";
		return TextRows.row(context, convertView, item.getName(), teachers, times, item.getDescription());
	}
}
