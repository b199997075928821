/*
 * ScrollView that invokes an optional OnScrollAction after every change of scroll position.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LitenScrollView extends ScrollView {

	OnScrollAction onScrollAction;
	
	public LitenScrollView(Context context) {
		super(context);
	}
	
	public LitenScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnScrollAction(OnScrollAction onScrollAction)
	{
		this.onScrollAction = onScrollAction;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// scroll() gets no offsets, so a listener needing the position reads it from the view, for
		// example with getScrollY().
		if (onScrollAction != null) {
			onScrollAction.scroll();
		}
	}

	public interface OnScrollAction
	{
		public void scroll();
	}

}
