package com.dy.rcp.util;

import android.widget.Toast;

import com.dy.rcp.BaseApp;

/**
 * Toasts shown through the application's context, for code that has no Context at hand.
 */
public class ToastUtil {

	public static void toastShort(String msg) {
		Toast.makeText(BaseApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(String msg) {
		Toast.makeText(BaseApp.getInstance(), msg, Toast.LENGTH_LONG).show();
	}
}
