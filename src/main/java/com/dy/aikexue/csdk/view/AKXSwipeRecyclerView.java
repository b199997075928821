/*
 * A SwipeRecyclerView whose refresh icon uses the app's accent colour; the one-argument
 * constructor calls the two-argument one, which sets it.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aldeza.view.SwipeRecyclerView;
import com.dy.aikexue.csdk.R;

/**
 * 继承swipeRecyclerView
 */
public class AKXSwipeRecyclerView extends SwipeRecyclerView {

	public AKXSwipeRecyclerView(Context context) {
		this(context,null);
	}

	public AKXSwipeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRefreshIconColor(getResources().getColor(R.color.common_colorAccent));
	}
}
