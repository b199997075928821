/*
 * Fragment hosted in NewlyCourseDetailActivity that shows an expandable list and reports its
 * scroll position back to that activity. onCreateView inflates the layout, keeps the activity,
 * registers itself for the list's scroll callback and fills the list with fixed group and child
 * strings. isTop records whether the list is at its start; the activity reads it through
 * getIsTouch and toggles list touch through setListTouch.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.view.CExpandableList;
import com.dy.rcp.view.adapter.CourseContentsAdapter;
import com.dy.rcpsdk.R;

public class Fragment_Newly_course_Comment extends Fragment implements NewlyCourseDetailActivity
        .CZ, CExpandableList.OnScollFirst {

	CExpandableList cExpandableList;
	NewlyCourseDetailActivity activity;
	boolean isTop = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
	        savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_comment, null);

		// Throws ClassCastException if the fragment is hosted by any other activity.
		activity = (NewlyCourseDetailActivity) getContext();

		initView(view);

		test();
		return view;
	}

	private void test() {
		String[] str_group_items_ = {"第一组", "第二组", "第三组", "第四组", "第五组"};
		// Row i holds the children of group i; for example, the third group has one child.
		String[][] str_child_items_ = {{"这是第一条", "这是第二条"},
		                               {"这是第一条", "这是第二条", "这是第三条"},
		                               {"这是第一条"},
		                               {"这是第一条", "这是第二条"},
		                               {"这是第一条", "这是第二条", "这是第三条", "这是第四条"}};
		CourseContentsAdapter adapter = new CourseContentsAdapter(getContext(), str_group_items_, str_child_items_);
		cExpandableList.setAdapter(adapter);
	}

	private void initView(View view) {

		cExpandableList = (CExpandableList) view.findViewById(R.id.cexpanable);
		// Makes the list call onScoll here as it scrolls.
		cExpandableList.setOnScollFirst(this);
	}

	@Override
	public boolean getIsTouch() {
		return isTop;
	}

	@Override
	public void setListTouch(boolean touchable) {
		cExpandableList.isTouch = touchable;
	}

	@Override
	public void serLoad() {

	}

	@Override
	public void onScoll(int istop) {
		// 在集合顶端.
		if (istop == 0) {
			isTop = true;
			// Coordinates are passed on only when the activity is also at its top, using the
			// list's last recorded move position.
			if (activity.isTop) {
				activity.setDownXY(cExpandableList.getMoveX(), cExpandableList.getMoveY());
			}
		} else {
			isTop = false;
		}
	}
}
