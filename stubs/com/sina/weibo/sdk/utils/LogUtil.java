package com.sina.weibo.sdk.utils;

import android.util.Log;

/**
 * STAND-IN for the old Weibo share SDK (package com.sina.weibo.sdk, not served by any registry): a plain stand-in,
 * no Weibo service behind it; the Weibo app counts as not installed. Its logger, handing on to android.util.Log.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
