package com.dy.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Images of a resource or a local file, decoded no wider than the screen.
 */
public class CBitmapTool {
    public static final int TYPE_RES = 1;
    public static final int TYPE_FILE = 2;

    /**
     * The image of path, a drawable ("res://name", TYPE_RES) or a file (TYPE_FILE); options (may be null) are used
     * as given. Null when it can't be decoded.
     */
    public static Bitmap getRightBitmap(Context context, int type, String path, BitmapFactory.Options options) {
        BitmapFactory.Options o = options != null ? options : new BitmapFactory.Options();
        int width = ScreenUtil.getScreenWidth(context);
        if (type == TYPE_RES) {
            int id = context.getResources().getIdentifier(path.substring("res://".length()), "drawable",
                    context.getPackageName());
            return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id, o);
        }
        String file = path.replace("file://", "");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, bounds);
        o.inSampleSize = 1;
        while (bounds.outWidth / o.inSampleSize > width) {
            o.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file, o);
    }
}
