/*
 * Lists the course relationships given by the caller, one inflated row per relationship showing
 * its course name. The select marker is visible only on the row whose position equals the
 * callback's current selection index. The callback is asked again on every getView, so a selection
 * change shows once the list is redrawn.
 */
package com.dy.imsa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.UserRelationship;
import com.dy.imsa.msl.MslChatGuideStudyInfoAty;

import java.util.List;

/** The courses a guide teacher shares with the student; the selected one is marked. */
public class GuideStudyCourseListAdapter extends BaseAdapter {
	private final Context ctx;
	private final List<UserRelationship> rels;
	private final MslChatGuideStudyInfoAty.GuideStudyCourseListCallBack callBack;

	public GuideStudyCourseListAdapter(Context ctx, List<UserRelationship> rels,
			MslChatGuideStudyInfoAty.GuideStudyCourseListCallBack callBack) {
		this.ctx = ctx;
		this.rels = rels;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return rels.size();
	}

	@Override
	public Object getItem(int position) {
		return rels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Only a null view is inflated. Name and marker visibility are set on every call, so a
		// reused row drops its old state.
		if (v == null) {
			v = LayoutInflater.from(ctx).inflate(R.layout.guide_study_courselist_item, parent, false);
		}
		((TextView) v.findViewById(R.id.guide_study_courselist_name)).setText(rels.get(position).getCname());
		v.findViewById(R.id.guide_study_courselist_select_btn).setVisibility(
				position == callBack.getCurrentSelectIndex() ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
