package com.umeng.socialize.media;

import android.content.Context;

/** STAND-IN for the Umeng share SDK (see {@link com.umeng.socialize.UMShareAPI}): a thumbnail, a resource or a URL. */
public class UMImage {
    private final String source;

    public UMImage(Context context, int resId) {
        source = "res:" + resId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    @Override
    public String toString() {
        return source;
    }
}
