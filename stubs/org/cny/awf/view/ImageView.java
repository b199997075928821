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
    protected String url;
    protected int roundCorner;
    /** How long a newly fetched image fades in, in ms. */
    protected int showTime;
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

    public void setShowTime(int ms) {
        showTime = ms;
    }

    /** Shows the image of url; null shows the layout's image again. Returns whether an image is shown or coming. */
    public boolean setUrl(String url) {
        this.url = url;
        if (url == null || url.isEmpty()) {
            setImageDrawable(placeholder);
            return false;
        }
        Bitmap b = BitmapPool.cache(url, roundCorner, getWidth(), getHeight());
        if (b != null) {
            setImageBitmap(b);
            return true;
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
        return true;
    }

    /** Shows the image file path, fading it in over showTime ms. */
    public void doAnimation(String path) {
        try {
            setImg(path, roundCorner);
            android.view.animation.AlphaAnimation an = new android.view.animation.AlphaAnimation(0f, 1f);
            an.setDuration(showTime);
            startAnimation(an);
        } catch (Exception e) {
            setImageDrawable(placeholder);
        }
    }

    /** Shows the image file path with its corners rounded by radius px. */
    protected void setImg(String path, int radius) throws Exception {
        Bitmap b = BitmapPool.decode(new java.io.File(path), getWidth(), getHeight());
        if (b == null) {
            throw new java.io.IOException("not an image: " + path);
        }
        setImageBitmap(BitmapPool.round(b, radius));
    }

    /** Forgets the URL and shows the layout's image. */
    public void clear() {
        setUrl(null);
    }
}
