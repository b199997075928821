/*
 * Measures and places visible children in rows. A child starts a new row when it would pass the
 * width left after padding, unless it is first in its row. Gone children are skipped in both
 * passes, and each row is as tall as its tallest child.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to a new line where one is full. */
public class FlowLayout extends ViewGroup {
	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int max = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, every child fits on one row.
			max = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, line = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) {
				continue;
			}
			measureChild(c, widthMeasureSpec, heightMeasureSpec);
			// Example: with max 100 and widths 60 and 50, the second child wraps, giving a width
			// of 60 and a height of both row heights added.
			if (x > 0 && x + c.getMeasuredWidth() > max) {
				x = 0;
				y += line;
				line = 0;
			}
			x += c.getMeasuredWidth();
			width = Math.max(width, x);
			line = Math.max(line, c.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + line + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This is the right edge available to children, in the view's own coordinates.
		int max = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), line = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) {
				continue;
			}
			if (x > getPaddingLeft() && x + c.getMeasuredWidth() > max) {
				x = getPaddingLeft();
				y += line;
				line = 0;
			}
			c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
			x += c.getMeasuredWidth();
			line = Math.max(line, c.getMeasuredHeight());
		}
	}
}
