/*
 * Chat-message image view that, with isDecompAuto false, also resizes a surrounding
 * RoundedCornerLayout to each bitmap's pixel size and hides a FrameLayout when decoding fails.
 * initDecomp must supply both layouts first: setImg returns without drawing while either is null,
 * and adjustImageViewSize reads mRCLayout directly. Loading tries the memory cache by URL, then
 * the HTTP cache, then a download. During the download a default drawable shows until cback runs
 * doAnimation and setImg.
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dy.imsa.R;
import com.dy.imsa.view.RoundedCornerLayout;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;

public class ImageViewWithoutDecompForIM extends ImageView {
	protected boolean isDecompAuto = true;

	/**
	 * No default here, so both stay 0 until initDecomp sets them.
	 */
	protected int maxWidth;
	protected int maxHeight;

	protected MslChatAdapter ma;

	protected RoundedCornerLayout mRCLayout;

	protected FrameLayout imgLayout;

	public ImageViewWithoutDecompForIM(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewWithoutDecompForIM(Context context) {
		super(context);
	}

	public ImageViewWithoutDecompForIM(Context context, AttributeSet attrs) {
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
			if (this.url != null && this.url.equals(url))
				return true;
			try {
				this.url = url;
				ImageLoader imageLoader = ImageLoader.getInstance();
				ImageLoader.BitmapData bitmapData = imageLoader
						.getBitmapFromMemoryCache(url);
				// A cache entry whose bitmap is null counts as a miss and triggers reloading.
				if (bitmapData == null || bitmapData.getBitmap() == null) {
					String curl = H.findCache(this.url);
					if (curl == null) {
						// Placeholder shown during the download; it stays if the download fails,
						// since cback.onError does nothing.
						setImageResource(R.drawable.msl_image_default);
						final String reqUrl = this.url;
						H.doGet(getContext(), this.url, Args.A("_hc_", "I"),
								new HCallback.HCacheCallback() {

									@Override
									public void onSuccess(CBase c, HResp res, String data) throws Exception {
										if (reqUrl.equals(ImageViewWithoutDecompForIM.this.url))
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
					// On a memory hit the container takes the cached bitmap's width and height; if
					// mRCLayout was never supplied this throws and the catch below makes setUrl
					// return false.
					adjustImageViewSize(bitmapData.getWidth(),
							bitmapData.getHeight());
					setImageBitmap(bitmapData.getBitmap());
					result = true;

				}
			} catch (Throwable t) {
			}
			return result;
		}
	}

	@Override
	public void doAnimation(String path) {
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
			// Without both layouts the call draws nothing and returns quietly.
			if (this.mRCLayout == null || this.imgLayout == null)
				return;

			String tempPath = path;
			ImageLoader imageLoader = ImageLoader.getInstance();
			ImageLoader.BitmapData bitmapData = imageLoader.getBitmapFromMemoryCache(url);
			if (bitmapData == null || bitmapData.getBitmap() == null) {
				bitmapData = ImageLoader.decodeSampledBitmapFromPath(tempPath,
						maxWidth, maxHeight);
				if (bitmapData != null) {
					imageLoader.addBitmapToMemoryCache(url, bitmapData);
					adjustImageViewSize(bitmapData.getWidth(),
							bitmapData.getHeight());
					setImageBitmap(bitmapData.getBitmap());
				} else {
					// A path that cannot be decoded hides the whole image frame instead of showing
					// an empty box.
					if (this.imgLayout != null)
						this.imgLayout.setVisibility(View.GONE);
					return;
				}
			} else {
				adjustImageViewSize(bitmapData.getWidth(),
						bitmapData.getHeight());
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

	/**
	 * Sets the rounded container's layout size to the bitmap's pixels, e.g. a 120x80 bitmap makes
	 * it 120 by 80 px, then redraws; mRCLayout must be non-null and already have layout params.
	 */
	private void adjustImageViewSize(int reqWidth, int reqHeight) {
		ViewGroup.LayoutParams lp = mRCLayout.getLayoutParams();
		lp.width = reqWidth;
		lp.height = reqHeight;
		mRCLayout.setLayoutParams(lp);
		mRCLayout.invalidate();
	}

	public void initDecomp(int maxWidth, int maxHeight,
			RoundedCornerLayout mRCLayout, FrameLayout imgLayout,
			MslChatAdapter ma) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.mRCLayout = mRCLayout;
		this.imgLayout = imgLayout;
		this.ma = ma;
	}
}
