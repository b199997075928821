/*
 * ScrollView that reports its vertical scroll offset to an optional OnScollFirst listener on every
 * scroll change and signals when the bottom is reached. A public isTouch switch makes it swallow
 * every touch event when false. It also records the raw screen position of the last touch it
 * handled.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CScrollView extends ScrollView {

	public boolean isTouch = true;
	int moveX;
	int moveY;
	OnScollFirst onScollFirst;
	private int firstPoint;

	public CScrollView(Context context) {
		super(context);
	}

	public CScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnScollFirst {
		public void onScoll(int y);

		public void onScoollBotton();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScollFirst != null) {
			// t is the new vertical offset in pixels and is sent before the bottom check, so at
			// the bottom the listener gets onScoll and then onScoollBotton.
			onScollFirst.onScoll(t);
		}
		if (getChildCount() != 0) {
			View childView = getChildAt(0);
			// The bottom is where the offset equals the content child's height minus this view's,
			// e.g. 2000 - 800 = 1200; any other offset, even one pixel off, sends no bottom call.
			if (t == (childView.getMeasuredHeight() - getMeasuredHeight())) {
				if (onScollFirst != null) {
					onScollFirst.onScoollBotton();
				}
			}

		}
	}

	public int getFirstPoint() {
		return firstPoint;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isTouch) {
			return super.dispatchTouchEvent(ev);
		}
		// Returning true consumes the event without calling super, so scrolling by touch stops
		// while isTouch is false.
		return true;
	}

	public int getMoveX() {
		return moveX;
	}

	public int getMoveY() {
		return moveY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		moveX = (int) ev.getRawX();
		moveY = (int) ev.getRawY();
		return super.onTouchEvent(ev);
	}

	public void setOnScollFirst(OnScollFirst onScollFirst) {
		this.onScollFirst = onScollFirst;
	}

}
