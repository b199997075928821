package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search screen's hot words, laid out as a {@link FlowLayout}.
 */
public class SearchHotFlowLayout extends FlowLayout {

	public SearchHotFlowLayout(Context context) {
		super(context);
	}

	public SearchHotFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
