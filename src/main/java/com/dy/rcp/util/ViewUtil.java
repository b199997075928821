package com.dy.rcp.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View helpers: sizes, fades, and a list's full height inside a scroll view.
 */
public class ViewUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void setAlpha(View view, float from, float to) {
		setAlpha(view, from, to, 300, Animation.RESTART);
	}

	/** Fades view from one alpha to another over duration ms; repeatMode is one of Animation's. */
	public static void setAlpha(View view, float from, float to, long duration, int repeatMode) {
		AlphaAnimation a = new AlphaAnimation(from, to);
		a.setDuration(duration);
		a.setRepeatMode(repeatMode);
		a.setFillAfter(true);
		view.startAnimation(a);
	}

	/** Shows the top menu, fading it in when animate is set. */
	public static void showTopMenu(View menu, boolean animate) {
		if (menu.getVisibility() == View.VISIBLE) {
			return;
		}
		menu.setVisibility(View.VISIBLE);
		if (animate) {
			setAlpha(menu, 0f, 1f);
		}
	}

	public static void hideTopMenu(View menu) {
		menu.clearAnimation();
		menu.setVisibility(View.GONE);
	}

	public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/** Sets the list's height to that of all its rows, and returns it. */
	public static int setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		return params.height;
	}
}
