package com.dy.rcp.view.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the list adapters over one list of items: subclasses give the rows.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;

	public SimpleAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data != null ? data : new ArrayList<T>();
	}

	/** Shows data (null shows nothing). */
	public void refresh(List<T> data) {
		mData = data != null ? data : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
