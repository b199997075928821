package com.dy.imsa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A row that is swiped sideways to show the action placed beyond its right edge. */
public class SwipeLayout extends HorizontalScrollView {
	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
