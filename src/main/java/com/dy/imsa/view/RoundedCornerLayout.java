/*
 * Clips the drawing of its children, not its own background, to a rounded rectangle the size of
 * the view.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame whose content is clipped to rounded corners (radius 8 dp). */
public class RoundedCornerLayout extends FrameLayout {
	private final Path path = new Path();

	public RoundedCornerLayout(Context context) {
		super(context);
	}

	public RoundedCornerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 8 dp in pixels, for example 16 px at density 2.
		float r = 8 * getResources().getDisplayMetrics().density;
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		// Saving and restoring keeps the clip from reaching whatever the canvas draws afterward.
		int save = canvas.save();
		canvas.clipPath(path);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
