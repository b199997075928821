package com.dy.rcp.listener;

/**
 * 
 * OnScrollContentListener:<br/>
 */
public interface OnScrollContentListener {
	/**
	 * 
	 * onScrollContentTop:当列表首部滚动显示位置变化是触发此操作<br/>
	 *
	 */
	public void onScrollContentTop();

	/**
	 * 列表尾部可见时触发
	 * onScrollContentBottom:<br/>
	 *
	 */
	public void onScrollContentBottom();

}
