/*
 * Forwards isHardwareAccelerated and setScrollX straight to the wrapped view, with annotations
 * marking API levels 11 and 14 for these calls; all other behaviour is inherited from
 * ViewHelperDefault.
 */
package com.dy.rcp.view.horizontallistview.util.v14;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.dy.rcp.view.horizontallistview.util.ViewHelperFactory;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {

	public ViewHelper14(View view) {
		super(view);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean isHardwareAccelerated() {
		return view.isHardwareAccelerated();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void setScrollX(int value) {
		view.setScrollX(value);
	}
}
