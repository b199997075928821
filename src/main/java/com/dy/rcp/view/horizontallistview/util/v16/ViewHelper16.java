/*
 * Builds on the API 14 helper by forwarding postOnAnimation directly to the wrapped view, a call
 * annotated for API 16 onward.
 */
package com.dy.rcp.view.horizontallistview.util.v16;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.dy.rcp.view.horizontallistview.util.v14.ViewHelper14;

public class ViewHelper16 extends ViewHelper14 {

	public ViewHelper16(View view) {
		super(view);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void postOnAnimation(Runnable action) {
		view.postOnAnimation(action);
	}
}
