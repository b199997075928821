package com.dy.test.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's bitmap copy (native code, absent under Robolectric), as a postprocessor uses it: drawn in Java.
 */
@Implements(value = Bitmaps.class, isInAndroidSdk = false)
public class ShadowBitmaps {

    @Implementation
    public static void copyBitmap(Bitmap dest, Bitmap src) {
        new Canvas(dest).drawBitmap(src, 0, 0, null);
    }
}
