/*
 * Draws the values as straight segments between equally spaced points across the padded width, and
 * draws nothing for fewer than two values.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A line through equally spaced values, from 0 at the bottom to maxY at the top. */
public class SmoothLineChartEquallySpaced extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float[] values = new float[0];
	private float maxY = 1;

	public SmoothLineChartEquallySpaced(Context context) {
		this(context, null);
	}

	public SmoothLineChartEquallySpaced(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.rgb(0x2e, 0xb8, 0x5c));
	}

	public void setData(float[] values) {
		this.values = values;
		invalidate();
	}

	public void setMaxY(float maxY) {
		// A zero or negative maximum becomes 1, which keeps onDraw from dividing by zero.
		this.maxY = maxY > 0 ? maxY : 1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (values.length < 2) {
			return;
		}
		Path p = new Path();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < values.length; i++) {
			// Example: 5 values over w 400 put points at x 0, 100, 200, 300 and 400 from the left
			// padding.
			float x = getPaddingLeft() + w * i / (values.length - 1);
			// Values above maxY are capped at the top. y grows downward, so value 0 sits on the
			// bottom padding edge and maxY on the top one.
			float y = getPaddingTop() + h - h * Math.min(values[i], maxY) / maxY;
			if (i == 0) {
				p.moveTo(x, y);
			} else {
				p.lineTo(x, y);
			}
		}
		canvas.drawPath(p, paint);
	}
}
