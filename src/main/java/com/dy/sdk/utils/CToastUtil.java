/*
 * Shows a message as an Android toast, short or long; each call builds and shows a new toast.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class CToastUtil {

    public static void toastShort(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }
}
