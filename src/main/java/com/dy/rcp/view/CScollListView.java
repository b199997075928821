/*
 * Extends ScrollListView with a public isTouch switch that swallows every touch event when false.
 * It records the raw screen coordinates of touches handled by onTouchEvent. On each scroll change
 * it stores the first child's Y offset in firstPoint and passes it to the optional OnScollFirst
 * listener.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CScollListView extends ScrollListView {

	public boolean isTouch = true;
	int moveX;
	int moveY;

	private int firstPoint;
	OnScollFirst onScollFirst;
	
	
	public CScollListView(Context pContext) {
		super(pContext);
	}

	public CScollListView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setOnScollFirst(OnScollFirst onScollFirst) {
		this.onScollFirst = onScollFirst;
	}

	public interface OnScollFirst {
		public void onScoll(int y);

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getChildCount() != 0) {
			View view = this.getChildAt(0);
			// With no children this is skipped, so getFirstPoint keeps the last value seen and the
			// listener is not called.
			firstPoint = (int) view.getY();
			if (onScollFirst != null) {
				onScollFirst.onScoll(firstPoint);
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
		// Returning true claims the event, so the gesture ends here instead of reaching the rows
		// or onTouchEvent.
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

}
