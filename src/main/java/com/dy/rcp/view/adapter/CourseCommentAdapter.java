/*
 * Turns a list of CommentList evaluations into list rows, one per item. Each row is a TextRows
 * text block with the writer, the score, the text, the time, and then the replies joined below.
 * The list is replaced whole through the setter, and getView builds each row fresh from it.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.rcp.bean.CommentList;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A course's evaluations: writer, score, text, time and the replies.
 */
public class CourseCommentAdapter extends BaseAdapter {
	private final Context context;
	private List<CommentList> comments = new ArrayList<CommentList>();

	public CourseCommentAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list without notifying observers. The list must not be null, because getCount
	 * reads its size.
	 */
	public void setCommentAdapter(List<CommentList> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentList c = comments.get(position);
		// The score is read from the SCORE key of the attrs JSON. If attrs will not parse, score
		// stays empty and TextRows drops that line.
		String score = "";
		try {
			score = "评分：" + new JSONObject(c.getAttrs()).optString("SCORE");
		} catch (Exception e) {
			// no attrs
		}
		// Each reply becomes "name：text" on its own line, and trim drops the last newline. With no
		// replies the string is empty, so TextRows skips the line.
		StringBuilder replies = new StringBuilder();
		if (c.getReplys() != null) {
			for (CommentList r : c.getReplys()) {
				replies.append(r.getUname()).append("：").append(r.getMsg()).append('\n');
			}
		}
		return TextRows.row(context, convertView, c.getUname(), score, c.getMsg(), c.getTime(),
				replies.toString().trim());
	}
}
