package com.dy.rcp.view.horizontallistview.util;

import android.os.Build;
import android.view.View;

import com.dy.rcp.view.horizontallistview.util.v14.ViewHelper14;
import com.dy.rcp.view.horizontallistview.util.v16.ViewHelper16;

/** The view calls that differ by Android version, through the helper that fits the device. */
public class ViewHelperFactory {

	public static ViewHelperDefault create(View view) {
		if (Build.VERSION.SDK_INT >= 16) {
			return new ViewHelper16(view);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			return new ViewHelper14(view);
		}
		return new ViewHelperDefault(view);
	}

	/** The calls as any version can make them. */
	public static class ViewHelperDefault {
		protected View view;

		public ViewHelperDefault(View view) {
			this.view = view;
		}

		public boolean isHardwareAccelerated() {
			return false;
		}

		public void setScrollX(int value) {
			view.scrollTo(value, view.getScrollY());
		}

		public void postOnAnimation(Runnable action) {
			view.postDelayed(action, 10);
		}
	}
}
