package com.dy.rcp.util;

import android.content.Context;

/**
 * Screen sizes and text fitting.
 */
public class ScreenUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The text cut to at most max characters, "..." marking a cut; null gives "". */
	public static String judgeString(String s, int max) {
		if (s == null) {
			return "";
		}
		return s.length() > max ? s.substring(0, max) + "..." : s;
	}
}
