/*
 * Shows a snackbar with a short, long or indefinite duration, always closing the keyboard first
 * through KeyboardUtil.
 */
package com.dy.aikexue.csdk.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtil {

    /**
     * 短时间用Show方法后,提示出现
     * @param view
     * @param message
     */
    public static void showShort(View view, String message) {
        // The keyboard call sits outside the try, so its exceptions reach the caller. An exception
        // from Snackbar.make, such as when the view has no suitable parent, is only printed.
        isCloseKeyboard(view);
        try {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 长时间用Show方法后,提示出现
     * @param view
     * @param message
     */
    public static void showLong(View view, String message) {
        isCloseKeyboard(view);
        try {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 一直显示,用Show方法后,提示出现
     * @param view
     * @param message
     */
    public static void showIndefinite(View view, String message) {
        isCloseKeyboard(view);
        try {
            Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭键盘
     */
    public static void isCloseKeyboard(View view){
        KeyboardUtil.closeKeyboard(view);
    }
}
