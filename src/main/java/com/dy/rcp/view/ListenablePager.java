/*
 * ViewPager that can have touch input switched off and that measures each gesture's vertical
 * travel. It tells an OnPagerVerticalScrollListener when a finger goes down, and when a released
 * gesture moved far enough up or down. Paging itself is left to ViewPager through
 * super.dispatchTouchEvent.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dy.rcp.util.ScreenUtil;

public class ListenablePager extends ViewPager {

	/**
	 * Raw screen Y of the last ACTION_DOWN, compared against the raw Y at ACTION_UP.
	 */
	private float y;
	private boolean isScrollAble;
	private OnPagerVerticalScrollListener onPagerVerticalScrollListener;
	
	public ListenablePager(Context context) {
		super(context);
		init();
	}

	public ListenablePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.isScrollAble = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// Starts true so that, while scrolling is disabled, the event is consumed and never
		// reaches ViewPager.
		boolean rt = true;
		if (isScrollAble) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				y = motionEvent.getRawY();
				if (onPagerVerticalScrollListener != null) {
					onPagerVerticalScrollListener.onPagerTouchDown();
				}
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				// Threshold is one twentieth of screen height, integer-divided. On a 1920-pixel
				// screen it is 96: releasing 150 pixels above the down point reports
				// onPagerScrollToBottom, 150 below reports onPagerScrollToTop, and 96 or less
				// reports neither.
				if (y - motionEvent.getRawY() > ScreenUtil.getScreenHeight(getContext()) / 20) {
					if (onPagerVerticalScrollListener != null) {
						onPagerVerticalScrollListener.onPagerScrollToBottom();
					}
				} else if (motionEvent.getRawY() - y > ScreenUtil.getScreenHeight(getContext()) / 20) {
					if (onPagerVerticalScrollListener != null) {
						onPagerVerticalScrollListener.onPagerScrollToTop();
					}
				}
			}
			// Runs after the listener calls, so they fire whether or not ViewPager handles the
			// event.
			rt = super.dispatchTouchEvent(motionEvent);
		}
		return rt;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}
	
	public void setOnPagerVerticalScrollListener(OnPagerVerticalScrollListener onPagerVerticalScrollListener)
	{
		this.onPagerVerticalScrollListener = onPagerVerticalScrollListener;
	}
	
	public void setIsScrollAble(boolean isScrollAble)
	{
		this.isScrollAble = isScrollAble;
	}
	
	public static interface OnPagerVerticalScrollListener
	{
		public void onPagerScrollToTop();
		public void onPagerScrollToBottom();
		public void onPagerTouchDown();
	}
}
