package org.cny.awf.util;

import android.content.Context;
import android.graphics.Bitmap;

import org.cny.awf.pool.BitmapPool;

/** REPLACEMENT for the maker's awf library, written from its callers: small helpers. */
public final class Util {
    private Util() {
    }

    public static boolean isNoEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return !isNoEmpty(s);
    }

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A copy of b with its corners rounded by px pixels. */
    public static Bitmap toRoundCorner(Bitmap b, int px) {
        Bitmap r = BitmapPool.round(b, px);
        return r == b ? b.copy(Bitmap.Config.ARGB_8888, false) : r;
    }
}
