/*
 * Lists log files as text rows over SimpleAdapter's list, each with the file name above its length
 * in bytes.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

/**
 * The log files: name and size.
 */
public class CheckLogAdapter extends SimpleAdapter<File> {

	public CheckLogAdapter(Context context, List<File> files) {
		super(context, files);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		File f = getItem(position);
		// File.length() gives 0 for a file that does not exist, so such a file reads "0 B".
		return TextRows.row(mContext, convertView, f.getName(), f.length() + " B");
	}
}
