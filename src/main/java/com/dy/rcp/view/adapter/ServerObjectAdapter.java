package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The rows of the teacher's 服务对象 list. Like {@link OnlineAnswerAdapter} it is given no data, so it has no rows.
 */
public class ServerObjectAdapter extends BaseAdapter {
	private Context context;

	public ServerObjectAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
