package org.cny.awf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.pool.BitmapPool;

/**
 * REPLACEMENT for the maker's awf library, written from its callers: an ImageView that shows the image of a URL,
 * fetched through {@link H} and its cache. Until it arrives (or when it fails) the view keeps the image its layout
 * gives it.
 */
public class ImageView extends android.widget.ImageView {
    private String url;
    private int roundCorner;
    private Drawable placeholder;

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholder = getDrawable();
    }

    public ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        placeholder = getDrawable();
    }

    /** Rounds the corners of the images shown from now on by px pixels. */
    public void setRoundCorner(int px) {
        roundCorner = px;
    }

    /** Shows the image of url; null shows the layout's image again. */
    public void setUrl(String url) {
        this.url = url;
        if (url == null || url.isEmpty()) {
            setImageDrawable(placeholder);
            return;
        }
        Bitmap b = BitmapPool.cache(url, roundCorner, getWidth(), getHeight());
        if (b != null) {
            setImageBitmap(b);
            return;
        }
        setImageDrawable(placeholder);
        final String asked = url;
        H.doGet(getContext(), url, new HCallback.HBitmapCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, Bitmap img) {
                if (asked.equals(ImageView.this.url)) {
                    setImageBitmap(BitmapPool.round(img, roundCorner));
                }
            }

            @Override
            public void onError(CBase c, Bitmap cache, Throwable err) {
            }
        });
    }

    /** Forgets the URL and shows the layout's image. */
    public void clear() {
        setUrl(null);
    }
}
