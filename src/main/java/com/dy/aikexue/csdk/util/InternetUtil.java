/*
 * Tells whether the active network is a connected Wi-Fi link.
 */
package com.dy.aikexue.csdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class InternetUtil {

    /**
     * 当前连接是否是wifi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no ConnectivityManager or no active network, when it is not
        // connected, or when it is mobile or another type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
