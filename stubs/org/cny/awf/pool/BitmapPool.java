package org.cny.awf.pool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.LruCache;

import org.cny.awf.net.http.H;

import java.io.File;

/**
 * REPLACEMENT for the maker's awf library, written from its callers: the images already fetched, kept in memory
 * and read back from the per-URL cache of {@link H}.
 */
public final class BitmapPool {
    private static final LruCache<String, Bitmap> POOL = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private BitmapPool() {
    }

    /** The image of url, its corners rounded by corner px and at most w x h (0 = any), or null when not fetched yet. */
    public static Bitmap cache(String url, int corner, int w, int h) {
        if (url == null) {
            return null;
        }
        String key = url + "|" + corner + "|" + w + "x" + h;
        Bitmap b = POOL.get(key);
        if (b == null) {
            b = round(decode(H.cacheFile(null, url), w, h), corner);
            if (b != null) {
                POOL.put(key, b);
            }
        }
        return b;
    }

    public static Bitmap decode(File file, int w, int h) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = sample(file.getPath(), null, w, h);
        return BitmapFactory.decodeFile(file.getPath(), o);
    }

    public static Bitmap decode(byte[] data, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = sample(null, data, w, h);
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }

    private static int sample(String path, byte[] data, int w, int h) {
        if (w <= 0 || h <= 0) {
            return 1;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, o);
        } else {
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
        }
        int s = 1;
        while (o.outWidth / (s * 2) >= w && o.outHeight / (s * 2) >= h) {
            s *= 2;
        }
        return s;
    }

    /** A copy with rounded corners, or the image itself when corner is 0. */
    public static Bitmap round(Bitmap b, int corner) {
        if (b == null || corner <= 0) {
            return b;
        }
        Bitmap out = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, b.getWidth(), b.getHeight()), corner, corner, p);
        return out;
    }
}
