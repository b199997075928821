/*
 * Shows the parts of a course introduction, each row a TextRows block with the part name above its
 * content rendered from HTML. changeData swaps the list and notifies the view so it redraws.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.rcp.bean.CourseIntroduce;

import java.util.ArrayList;

/**
 * The parts of a course's introduction: title and text.
 */
public class VPIntroduceAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<CourseIntroduce> items = new ArrayList<CourseIntroduce>();

	public VPIntroduceAdapter(Context context) {
		this.context = context;
	}

	public void changeData(ArrayList<CourseIntroduce> items) {
		this.items = items;
		notifyDataSetChanged();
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
		CourseIntroduce item = items.get(position);
		// A null content becomes a null line, which TextRows skips, leaving only the name. This
		// way Html.fromHtml is never handed null.
		return TextRows.row(context, convertView, item.getName(),
				item.getContent() == null ? null : Html.fromHtml(item.getContent()));
	}
}
