package com.dy.rcp.listener;

/**
 * 对过度滚动的监听
 */
public interface OnOverScrollListener {
	/**
	 * onTopOver:<br/>
	 * @param overScrolled
	 * @param dis
	 * @param scrollDuration 过度滚动的时间
	 */
	public void onTopOver(boolean overScrolled, int dis, int scrollDuration);

	/**
	 * 
	 * onBottomOver:<br/> 
	 *
	 * @param overScrolled
	 * @param dis
	 * @param scrollDuration
	 */
	public void onBottomOver(boolean overScrolled, int dis, int scrollDuration);
}
