package com.dy.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Images decoded at the size they are shown.
 */
public class BitmapUtil {

    /** The image at path, scaled down by powers of two while it is still at least twice reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= reqWidth && o.outHeight / (o.inSampleSize * 2) >= reqHeight) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }
}
