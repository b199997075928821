package com.dy.rcp.view.adapter;

import android.content.Context;

/**
 * A list of courses, as the search results show them but with no search word to mark.
 */
public class CourseAdapter extends CourseListAdapter {

	public CourseAdapter(Context context) {
		super(context);
		setKey("");
	}
}
