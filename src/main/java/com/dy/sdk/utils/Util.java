/*
 * Answers whether a network is connected by delegating to CTools.hasInternet.
 */
package com.dy.sdk.utils;

import android.content.Context;

/**
 * Network state.
 */
public class Util {

    public static boolean isNetworkAvailable(Context context) {
        return CTools.hasInternet(context);
    }
}
