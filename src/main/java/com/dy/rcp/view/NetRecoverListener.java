package com.dy.rcp.view;

/**
 * Called when the user asks a screen with no network to load again.
 */
public interface NetRecoverListener {
	void onReload();
}
