/*
 * Callback receiving the previous offsets (oldl, oldt) before the new ones (l, t).
 */
package com.dy.rcp.listener;

public interface OnListenableScrollListener {
	public void onListenableScroll(int oldl, int oldt, int l, int t);

}
