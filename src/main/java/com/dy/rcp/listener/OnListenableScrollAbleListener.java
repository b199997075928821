package com.dy.rcp.listener;

/**1-MSLScrollView是否可以滑动  */
public interface OnListenableScrollAbleListener {
	/**1-MSLScrollView是否可以滑动  */
	public void onScrollAbleChanged(boolean scrollAble);
	
}
