package org.cny.awf.net.http;

import android.graphics.Bitmap;

import java.io.OutputStream;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: what {@link H} calls back, always on the
 * UI thread.
 */
public abstract class HCallback {

    /** A reply read as text; {@code Hooks} registered for this class see each reply first. */
    public abstract static class HDataCallback extends HCallback {
        public abstract void onSuccess(CBase c, HResp res, String data) throws Exception;

        public abstract void onError(CBase c, String cache, Throwable err) throws Exception;

        /** A failed request: hands on the cached text, if any. */
        public void onError(CBase c, Throwable err) throws Exception {
            onError(c, c.readCahce(null), err);
        }

        /** Upload progress of a multipart POST: process runs from 0 to 1 as the file part is sent. */
        public void onProcess(CBase c, PIS pis, float process) {
        }

        /** Called once the request is over, after onSuccess or onError. */
        public void onProcEnd(CBase c, HResp res, OutputStream out) throws Exception {
        }
    }

    /** A text reply whose cached copy is delivered first, through onCache (T: what the caller reads, as text). */
    public abstract static class HCacheCallback<T> extends HDataCallback {
        public void onCache(CBase c, HResp res) throws Exception {
            String cache = c.readCahce(res);
            if (cache != null) {
                onCache(c, res, cache);
            }
        }

        public void onCache(CBase c, HResp res, String cache) throws Exception {
        }
    }

    /** A reply decoded as an image, scaled down to at most getImgWidth x getImgHeight when they are above 0. */
    public abstract static class HBitmapCallback extends HCallback {
        public abstract void onSuccess(CBase c, HResp res, Bitmap img) throws Exception;

        public abstract void onError(CBase c, Bitmap cache, Throwable err) throws Exception;

        public int getImgWidth() {
            return 0;
        }

        public int getImgHeight() {
            return 0;
        }
    }
}
