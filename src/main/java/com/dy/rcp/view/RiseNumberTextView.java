package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows a number rising to its value; {@link IRiseNumber} hands on its end listener.
 */
public class RiseNumberTextView extends TextView {

	/** Told when the number has reached its value. */
	public interface EndListener {
		void onEndFinish();
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
