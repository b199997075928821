package com.dy.rcp.util;

import android.view.View;

import com.dy.rcp.view.NetRecoverListener;

/**
 * The "no network" view of a screen: a tap on it tries again.
 */
public class NetTools {

	public static NetTools createInstance() {
		return new NetTools();
	}

	/** A tap on noNetView (which its screen shows when the network fails) calls listener.onReload(). */
	public void onReload(final NetRecoverListener listener, View noNetView) {
		noNetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onReload();
			}
		});
	}
}
