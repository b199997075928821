/*
 * Feeds an expandable list from two parallel arrays: the group titles, and for each group its
 * lines. Group and child views are both TextRows blocks. Children pass an empty first line, which
 * TextRows skips, so their text is drawn at the smaller size.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * A directory of named groups, each with its lines.
 */
public class CourseContentsAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final String[] groups;
	/**
	 * children[i] holds the lines of groups[i]. It needs at least as many entries as groups has,
	 * and none of them may be null.
	 */
	private final String[][] children;

	public CourseContentsAdapter(Context context, String[] groups, String[][] children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group index outside the array throws ArrayIndexOutOfBoundsException.
		return children[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so they change when the data changes. hasStableIds reports this
		// by returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return TextRows.row(context, convertView, groups[groupPosition]);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return TextRows.row(context, convertView, "", children[groupPosition][childPosition]);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
