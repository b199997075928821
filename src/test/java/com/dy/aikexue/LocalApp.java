package com.dy.aikexue;

import com.dy.aikexue.src.base.App;

/**
 * P1's App on a device whose host switch (DevelopTestActivity's) saved the "local" domain set, the one that
 * names the stand-in server; then App starts as it always does.
 */
public class LocalApp extends App {
    @Override
    public void onCreate() {
        getSharedPreferences("switchHost", MODE_PRIVATE).edit().putString("host", "local").commit();
        super.onCreate();
    }
}
