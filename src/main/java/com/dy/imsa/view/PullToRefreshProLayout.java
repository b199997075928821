package com.dy.imsa.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * A pull-to-refresh layout around a list: pulling down (or turning the refresh on) asks for a refresh, reaching the
 * end of the list asks for more (when loading is enabled and no load is running).
 */
public class PullToRefreshProLayout extends SwipeRefreshLayout {

	public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private OnRefreshListener refreshListener;
	private OnLoadListener onLoadListener;
	private boolean loadEnable = true;
	private boolean loading;

	public PullToRefreshProLayout(Context context) {
		super(context);
	}

	public PullToRefreshProLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		super.setOnRefreshListener(listener);
		refreshListener = listener;
	}

	/** Shows the refresh; turning it on also asks the listener for the refresh, as a pull does. */
	@Override
	public void setRefreshing(boolean refreshing) {
		boolean start = refreshing && !isRefreshing();
		super.setRefreshing(refreshing);
		if (start && refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setRefreshEnable(boolean enable) {
		setEnabled(enable);
	}

	public void setLoadEnable(boolean enable) {
		loadEnable = enable;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/** The view that shows the refresh in progress. */
	public View getPullToRefreshHeaderView() {
		return this;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				((AbsListView) getChildAt(i)).setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int first, int visible, int total) {
						if (onLoadListener != null && loadEnable && !loading && total > 0
								&& first + visible >= total) {
							loading = true;
							onLoadListener.onLoad();
						}
					}
				});
			}
		}
	}
}
