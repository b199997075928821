/*
 * Shows the replies of a discussion as TextRows blocks over SimpleAdapter. Each block has the
 * floor number and writer, the message with HTML tags removed, and then the time and like count.
 * setRefreshData swaps the list and notifies the view.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.bean.Discuss;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.util.HTMLRegex;

import java.util.ArrayList;

/**
 * The replies of a discussion: floor, writer, text, time and likes.
 */
public class DiscussDetailCommentListAdapter extends SimpleAdapter<DiscussDetail> {
	private final Discuss discuss;

	public DiscussDetailCommentListAdapter(Context context, ArrayList<DiscussDetail> replies, Discuss discuss) {
		super(context, replies);
		this.discuss = discuss;
	}

	/** Shows replies (null shows none). */
	public void setRefreshData(ArrayList<DiscussDetail> replies) {
		refresh(replies);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussDetail d = getItem(position);
		// For floor 3 by a writer named A, the first line reads "3楼 A".
		return TextRows.row(mContext, convertView, d.getFloorNo() + "楼 " + d.getuName(),
				HTMLRegex.delHTMLTag(d.getMsg()), d.getTime() + "  赞 " + d.getUp());
	}
}
