package com.dy.aikexue;

import android.content.SharedPreferences;

import com.dy.aikexue.src.base.App;

/**
 * P1's App on a device whose host switch (DevelopTestActivity's) saved the "local" domain set, the one that
 * names the stand-in server, unless it saved another since; then App starts as it always does.
 */
public class LocalApp extends App {
    @Override
    public void onCreate() {
        SharedPreferences switchHost = getSharedPreferences("switchHost", MODE_PRIVATE);
        if (!switchHost.contains("host")) switchHost.edit().putString("host", "local").commit();
        super.onCreate();
    }
}
