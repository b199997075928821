/*
 * Image view that, when isDecompAuto is false, loads a URL by its own path. It checks an in-memory
 * bitmap cache keyed by URL, then the HTTP file cache, and otherwise downloads the image. The
 * result is decoded down to maxWidth by maxHeight and cached. With isDecompAuto true, its initial
 * value, setUrl and setImg defer to the parent view. Downloads end in cback, which calls
 * doAnimation and through it setImg.
 */
package com.dy.imsa.msl;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;

public class ImageViewWithoutDecomp extends ImageView {
	/**
	 * Protected and never changed here, so a subclass or class in this package must clear it to
	 * use the custom path.
	 */
	protected boolean isDecompAuto = true;

	/**
	 * Bounds passed to decodeSampledBitmapFromPath; initDecomp replaces the default of 100.
	 */
	protected int maxWidth = 100;
	protected int maxHeight = 100;

	public ImageViewWithoutDecomp(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewWithoutDecomp(Context context) {
		super(context);
	}

	public ImageViewWithoutDecomp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean setUrl(String url) {
		if (this.isDecompAuto)
			return super.setUrl(url);
		else {
			if (Util.isNullOrEmpty(url))
				return false;

			boolean result = false;

			// Asking again for the URL already set returns true without reloading.
			if (this.url != null && this.url.equals(url))
				return true;

			try {
				this.url = url;

				ImageLoader imageLoader = ImageLoader.getInstance();
				ImageLoader.BitmapData bitmapData = imageLoader
						.getBitmapFromMemoryCache(url);
				if (bitmapData == null) {
					String curl = H.findCache(this.url);
					if (curl == null) {
						// Captured so a reply for a URL the view no longer holds is dropped
						// instead of drawn.
						final String reqUrl = this.url;
						H.doGet(getContext(), this.url, Args.A("_hc_", "I"),
								new HCallback.HCacheCallback() {

									@Override
									public void onSuccess(CBase c, HResp res, String data)
											throws Exception {
										if (reqUrl.equals(ImageViewWithoutDecomp.this.url))
											cback.onSuccess(c, res, data);
									}

									@Override
									public void onError(CBase c, String cache, Throwable err)
											throws Exception {
										cback.onError(c, cache, err);
									}
								});
						result = true;
					} else {
						setImg(curl, this.roundCorner);
						result = true;
					}
				} else {
					setImageBitmap(bitmapData.getBitmap());
					result = true;
				}
			} catch (Throwable t) {
			}
			return result;
		}
	}

	@TargetApi(11)
	@Override
	public void doAnimation(String path) {
		// When isDecompAuto is true, setImg defers to the parent and the view then fades from
		// transparent to its current alpha over showTime; otherwise the parent's doAnimation runs.
		if (this.isDecompAuto) {
			try {
				setImg(path, this.roundCorner);
				Animation an = new AlphaAnimation(0.0F, getAlpha());
				an.setDuration(this.showTime);
				startAnimation(an);
			} catch (Throwable event) {
			}
		} else
			super.doAnimation(path);
	}

	@Override
	protected void setImg(String path, int radius) throws Exception {
		if (this.isDecompAuto)
			super.setImg(path, radius);
		else {
			String tempPath = path;

			ImageLoader imageLoader = ImageLoader.getInstance();
			// Lookup and insert use this.url rather than path, so a file decoded from path is
			// cached under the view's current URL.
			ImageLoader.BitmapData bitmapData = imageLoader.getBitmapFromMemoryCache(url);
			if (bitmapData == null) {
				bitmapData = ImageLoader.decodeSampledBitmapFromPath(tempPath,
						maxWidth, maxHeight);
				// A failed decode draws nothing and caches nothing.
				if (bitmapData != null) {
					imageLoader.addBitmapToMemoryCache(url, bitmapData);
					setImageBitmap(bitmapData.getBitmap());
				}
			} else {
				 setImageBitmap(bitmapData.getBitmap());
			}
		}
	}

	protected final HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			doAnimation(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
		}
	};

	public void initDecomp(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
}
