/*
 * Stores, in a private SharedPreferences file, whether downloads are limited to Wi-Fi.
 */
package com.dy.aikexue.csdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtil {

    private static final String NAME_SHARE="rcp_setting";

    private static final String VALUE_IS_DOWNLOAD="isWifiDownload";

    public static boolean isWifiDownload(Context context){

        // Defaults to true until a value has been saved.
        return getSharePreferences(context).getBoolean(VALUE_IS_DOWNLOAD,true);
    }

    public static boolean setWifiDownload(Context context,boolean isDownload){

        // commit writes synchronously and returns whether the write succeeded.
        return getSharePreferences(context).edit().putBoolean(VALUE_IS_DOWNLOAD,isDownload).commit();
    }

    private static SharedPreferences getSharePreferences(Context context){
        return context.getSharedPreferences(NAME_SHARE, Context.MODE_PRIVATE);
    }
}
