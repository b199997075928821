/*
 * Reports device and app state: connectivity through ConnectivityManager, the version code, screen
 * density and orientation, and formats play times.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * App and device facts.
 */
public class CTools {

    /** Whether a network is connected. */
    public static boolean hasInternet(Context ctx) {
        // getActiveNetworkInfo gives null when no network is active, which counts as no internet.
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** This app's version code, or 0. */
    public static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Reading our own package should not fail; if it does, 0 stands for an unknown
            // version.
            return 0;
        }
    }

    public static boolean isWifiConnected(Context ctx) {
        // Same check as hasInternet, plus the active network must be of the Wi-Fi type.
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int dip2px(Context ctx, float dp) {
        // The +0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, then 5.0, so 5 px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isScreenOrientationPortrait(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** A time in milliseconds as "mm:ss" ("hh:mm:ss" from an hour on): 65000 gives "01:05". */
    public static String milliseconds2Time(int ms) {
        // Integer division drops the leftover milliseconds: 65999 gives 65 s, "01:05".
        int s = ms / 1000;
        if (s >= 3600) {
            // For example, 3725000 ms is 3725 s, which gives "01:02:05".
            return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format("%02d:%02d", s / 60, s % 60);
    }
}
