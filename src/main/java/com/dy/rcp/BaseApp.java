package com.dy.rcp;

import android.app.Application;

/**
 * The Application of the rcp module: it keeps its instance for code that has no Context at hand.
 */
public class BaseApp extends Application {
    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
