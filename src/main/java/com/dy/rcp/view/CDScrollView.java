/*
 * Forwards each scroll change to one optional listener, which receives only the new vertical
 * offset.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position.
 */
public class CDScrollView extends ScrollView {
	private OnCDScrollListener onScrollListener;

	public interface OnCDScrollListener {
		void onScroll(int scrollY);
	}

	public CDScrollView(Context context) {
		super(context);
	}

	public CDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnCDScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Default scrolling runs first; with no listener set, only the callback is skipped.
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}
}
