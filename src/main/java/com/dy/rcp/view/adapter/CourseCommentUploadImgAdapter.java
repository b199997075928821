/*
 * Backs a grid of uploaded evaluation images, with one cell per server path and then a trailing
 * cell that shows the add-image drawable. Cells are inflated from a layout once and reused after
 * that. getView points each cell's image at its path, or, for the last cell, at the drawable.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.rcpsdk.R;

import org.cny.awf.view.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The images uploaded for an evaluation, each from its server path, then a slot to add one more.
 */
public class CourseCommentUploadImgAdapter extends BaseAdapter {
	private final Context context;
	private List<String> urls = new ArrayList<String>();

	public CourseCommentUploadImgAdapter(Context context) {
		this.context = context;
	}

	public void setUploadImgAdapterData(List<String> urls) {
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// The count is one more than the number of paths, to leave room for the add slot. An empty
		// list therefore still gives one cell.
		return urls.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add slot has no path, so it yields null.
		return position < urls.size() ? urls.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_comment_upload_image, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.comment_up_img);
		if (position < urls.size()) {
			image.setUrl(urls.get(position));
		} else {
			// A reused cell may still carry an earlier path, so its URL is set to null before the
			// drawable is applied.
			image.setUrl(null);
			image.setImageResource(R.drawable.comment_upload_image);
		}
		return convertView;
	}
}
