package com.dy.test.shadows;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.NativeBlurFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's blur is native code, absent under Robolectric: there the picture stays as it is.
 */
@Implements(value = NativeBlurFilter.class, isInAndroidSdk = false)
public class ShadowNativeBlurFilter {

    @Implementation
    public static void iterativeBoxBlur(Bitmap bitmap, int iterations, int blurRadius) {
    }
}
