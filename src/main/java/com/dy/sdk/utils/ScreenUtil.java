package com.dy.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen sizes (those of com.aldeza's ScreenUtil), full screen, and the screen's picture.
 */
public class ScreenUtil extends com.aldeza.util.ScreenUtil {

    /** Hides (true) or shows again (false) the status bar. */
    public static void full(Activity activity, boolean enable) {
        if (enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The window's picture as it is drawn now, less the status bar at its top. */
    public static Bitmap snapShotWithoutStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap whole = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(whole));
        int top = StatusBarTool.getStatusBarHeight(activity);
        Bitmap shot = Bitmap.createBitmap(whole, 0, top, whole.getWidth(), whole.getHeight() - top);
        if (shot != whole) {
            whole.recycle();
        }
        return shot;
    }
}
