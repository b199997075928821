package com.dy.rcp.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The tab pages of a course screen: one fragment each. The other tabbed screens' pager adapters extend it.
 */
public class CourseDetailViewPageAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public CourseDetailViewPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
