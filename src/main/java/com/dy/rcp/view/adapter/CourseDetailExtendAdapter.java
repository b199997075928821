package com.dy.rcp.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The tab pages of its screen: one fragment each.
 */
public class CourseDetailExtendAdapter extends CourseDetailViewPageAdapter {
	public CourseDetailExtendAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
