/*
 * Serves a fixed list of prebuilt views, each view being its own page key, so instantiateItem
 * attaches the view and destroyItem detaches it.
 */
package com.dy.rcp.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of a banner: one view each.
 */
public class AdvViewPagerAdapter extends PagerAdapter {
	private final List<View> views;

	public AdvViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// A view can have only one parent, so destroyItem must remove it before it is added again.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
