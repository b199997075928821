/*
 * Rebuilds all rows from the adapter on setAdapter and whenever the adapter reports a change. A
 * single shared observer is moved from the old adapter to the new one.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows every row of an adapter (a list inside a scroll view).
 */
public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bind();
		}
	};

	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		bind();
	}

	private void bind() {
		// Each rebuild drops the old rows and asks for fresh views with no convert view, so
		// nothing is recycled and the cost grows with the row count.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
