/*
 * Builds on the platform AdapterView but sends item clicks to its own listener interface, which
 * receives this view type. performItemClick calls that listener and returns whether one was there
 * to handle the click.
 */
package com.dy.rcp.view.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * The base of {@link HListView}: an adapter view whose item clicks go to its own listener type.
 */
public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener itemClickListener;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// With no listener set, the click is reported as unhandled by returning false.
		if (itemClickListener == null) {
			return false;
		}
		itemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
