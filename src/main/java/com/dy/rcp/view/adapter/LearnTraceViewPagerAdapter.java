/*
 * Pages through the three parts of a learning-trace JSON string, with one fragment per part.
 * getItem builds a fresh TracePage each time and puts the whole string, the part's key and the
 * course id in its arguments. The page parses the string itself and lists that part as text inside
 * a scroll view.
 */
package com.dy.rcp.view.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The three pages of a course's learning trace (student-study-progress): each page shows one part of the
 * progress data, {"progress":{..}, "time":{..}, "test":{..}}, as its name and value lines.
 */
public class LearnTraceViewPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Page order and count come from this array: position 0 is progress, 1 is time and 2 is test.
	 */
	static final String[] PARTS = {"progress", "time", "test"};
	private final String data;
	private final int cid;

	public LearnTraceViewPagerAdapter(FragmentManager fm, String data, int cid) {
		super(fm);
		this.data = data;
		this.cid = cid;
	}

	@Override
	public Fragment getItem(int position) {
		// The values go in the arguments rather than in fields, so a page that the fragment
		// manager recreates still finds them.
		Bundle args = new Bundle();
		args.putString("data", data);
		args.putString("part", PARTS[position]);
		args.putInt("cid", cid);
		Fragment page = new TracePage();
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return PARTS.length;
	}

	/** One part of the trace. */
	public static class TracePage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			StringBuilder text = new StringBuilder();
			try {
				Object part = new JSONObject(getArguments().getString("data")).opt(getArguments().getString("part"));
				// An object part lists each key with its value on its own line; for example,
				// {"done":5} gives "done：5".
				if (part instanceof JSONObject) {
					JSONObject o = (JSONObject) part;
					for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
						String k = keys.next();
						text.append(k).append("：").append(o.get(k)).append('\n');
					}
				} else if (part instanceof JSONArray) {
					JSONArray a = (JSONArray) part;
					for (int i = 0; i < a.length(); i++) {
						text.append(a.get(i)).append('\n');
					}
				} else if (part != null) {
					text.append(part);
				}
			} catch (Exception e) {
				// If the data will not parse, the page shows the no-record message.
				text.append("暂无学习记录");
			}
			ScrollView scroll = new ScrollView(getActivity());
			// The whole text goes to TextRows as one line, so it is drawn at the larger first-line
			// size.
			scroll.addView(TextRows.row(getActivity(), null, text.toString()));
			return scroll;
		}
	}
}
