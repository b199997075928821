/*
 * Holds parallel lists, titles and contents, indexed by row. refreshData replaces both and
 * redraws; getView builds a row from the title at that index and adds one tappable text per
 * subject map.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.activity.NewSearchDetailActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * All categories: a row per top category with its subjects; a tap on a subject searches its courses.
 */
public class AllCourseListViewAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<ArrayList<Map<String, String>>> contents = new ArrayList<ArrayList<Map<String, String>>>();

	public AllCourseListViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The two lists must be the same length and in the same order, since getView reads contents at
	 * each title's index.
	 */
	public void refreshData(ArrayList<String> titles, ArrayList<ArrayList<Map<String, String>>> contents) {
		this.titles = titles;
		this.contents = contents;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = TextRows.row(context, convertView, titles.get(position));
		for (Map<String, String> subject : contents.get(position)) {
			// Only the "name" entry is read; it is both the text shown and the value passed as
			// "key" to the search screen.
			final String name = subject.get("name");
			TextView t = new TextView(context);
			t.setText(name);
			// Padding is in raw pixels, 8 above and 8 below.
			t.setPadding(0, 8, 0, 8);
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NewSearchDetailActivity.class);
					intent.putExtra("key", name);
					context.startActivity(intent);
				}
			});
			row.addView(t);
		}
		return row;
	}
}
