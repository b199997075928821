/*
 * Applies one bundled font asset to text views. The font is loaded on first use into a static
 * cache shared by both methods, so the asset is read once per process using the first view's
 * context.
 */
package com.dy.aikexue.csdk.util;

import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 通过字体库改变应用字体
 */
public class FontStyleUtil {
    private static Typeface mFontFace;

    public static void formType(TextView view) {
        if (view == null) {
            return;
        }
        try {
            if (mFontFace == null) {
                synchronized (FontStyleUtil.class) {
                    if (mFontFace == null) {
                        mFontFace = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/FZKATJW.TTF");
                    }
                }
            }
            view.setTypeface(mFontFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void formTypeEt(EditText editText) {
        if (editText == null) {
            return;
        }
        // Unlike formType, this method does not catch a failure to load the asset, so it reaches
        // the caller.
        if (mFontFace == null) {
            synchronized (FontStyleUtil.class) {
                if (mFontFace == null) {
                    mFontFace = Typeface.createFromAsset(editText.getContext().getAssets(), "fonts/FZKATJW.TTF");
                }
            }
        }
        editText.setTypeface(mFontFace);
    }
}
