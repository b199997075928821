/*
 * Stores an alternate API host in the private "switchHost" preferences, where an empty or missing
 * value means no switch is active. Every call goes through App.app, so it works only after
 * App.onCreate has set that field.
 */
package com.dy.aikexue.src.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dy.aikexue.src.base.App;

public class SwitchHostHelper {

    public static String getSwitchHost() {
        return getShared().getString("host", "");
    }

    public static void saveSwitchHost(String host) {
        getShared().edit().putString("host", host).commit();
    }

    public static void clear() {
        // Clearing removes the host, so isSwitch turns false.
        getShared().edit().clear().commit();
    }

    public static boolean isSwitch() {
        return !TextUtils.isEmpty(getSwitchHost());
    }

    private static SharedPreferences getShared() {
        final SharedPreferences sh = App.app.getSharedPreferences("switchHost", Context.MODE_PRIVATE);
        return sh;
    }
}
