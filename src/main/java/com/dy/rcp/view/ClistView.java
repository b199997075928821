/*
 * Subclass of CScollListView that declares its own copies of the touch flag, the touch
 * coordinates, the first-child offset and the listener interface. These hide the parent's fields
 * of the same names rather than sharing them. Each override updates these copies and then
 * delegates to the parent, so both classes' gating and recording run in sequence on every event.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClistView extends CScollListView {

	/**
	 * Access through a CScollListView-typed reference reaches the parent's isTouch instead; an
	 * event gets through only if both flags are true, because this dispatch checks this one and
	 * super then checks the parent's.
	 */
	public boolean isTouch = true;
	int moveX;
	int moveY;

	private int firstPoint;
	OnScollFirst onScollFirst;

	public ClistView(Context context) {
		super(context);
	}

	public ClistView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes ClistView.OnScollFirst, a different type from the parent's, so this overloads rather
	 * than overrides and any listener set on the parent stays in place.
	 */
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
