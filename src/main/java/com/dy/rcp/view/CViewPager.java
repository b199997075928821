package com.dy.rcp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (while a page's own list takes the touch).
 */
public class CViewPager extends ViewPager {
	private boolean isTouch = true;

	public CViewPager(Context context) {
		super(context);
	}

	public CViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean getIsTouch() {
		return isTouch;
	}

	public void setIsTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isTouch && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isTouch && super.onTouchEvent(ev);
	}
}
