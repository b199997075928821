/*
 * Supplies drawables for images inside HTML shown in a TextView. getDrawable first asks BitmapPool
 * for a cached bitmap keyed by the source at the shared 100x100 dp size. On a hit it returns a
 * sized BitmapDrawable. On a miss it returns a URLDrawable showing the default image and starts a
 * fetch whose LoadImageAsync callback swaps the downloaded bitmap into that same URLDrawable and
 * redraws the TextView. Size, corner and margin values are static, so every instance shares them;
 * zoomBitmap is a separate static helper.
 */
package com.dy.ebssdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.dy.ebssdk.R;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.pool.BitmapPool;

public class HtmlImageGetter implements Html.ImageGetter {
	/**
	 * Overwritten on every getDrawable call, so it only holds the most recent source; the callback
	 * does not read it.
	 */
	private String source = "";
	private final static String TAG = "IMAGE_GETTER -->";
	private Activity context;
	private TextView textView;
	/**
	 * These dp sizes drive the cache lookup, the drawable bounds and the size the callback
	 * reports, so changing one changes all three.
	 */
	private static int widthCommon_dp = 100;
	private static int heightCommon_dp = 100;
	private static int corner = 0;
	private static int leftMargin = 0;
	private static int rightMargin = 0;

	public HtmlImageGetter(Activity context, TextView tv) {
		this.context = context;
		this.textView = tv;
	}

	@Override
	public Drawable getDrawable(String source) {
		this.source = source;
		Drawable mDrawable = null;
		/** 本地缓存中读取 ， 否则进行异步加载图片 */
		Bitmap img = BitmapPool.cache(this.source, corner, widthCommon_dp,
				heightCommon_dp);
		// On a cache miss the placeholder is returned at once so the text can be laid out; the
		// real image arrives later through the callback.
		if (img == null) {
			URLDrawable u = new URLDrawable(context, context.getResources()
					.getDrawable(R.drawable.ebs_img_default));
			mDrawable = u;
			// The callback receives the URLDrawable itself, so the downloaded image reaches the
			// object the TextView already holds.
			H.doGetNH(context, this.source, Args.A("_hc_", "I"), null,
					new LoadImageAsync(u));
		} else {
			mDrawable = new BitmapDrawable(context.getResources(), img);
			mDrawable.setBounds(getImageBounds(mDrawable));
		}
		return mDrawable;
	}

	/**
	 * 设置宽度和高度
	 */
	public Rect getImageBounds(Drawable drawable) {
		// Rect takes left, top, right, bottom, so rightMargin becomes the top edge; with zero
		// margins and a 2x screen this gives (0, 0, 200, 200).
		Rect bounds = new Rect(leftMargin, rightMargin, Tools.dip2px(context,
				widthCommon_dp), Tools.dip2px(context, heightCommon_dp));
		return bounds;
	}

	/**
	 * 缩放
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Only shrinks: for a 400x200 bitmap and w=h=100 the scales are 0.25 and 0.5, giving
		// 100x100; for 50x200 the width scale 2 is clamped to 1, giving 50x100; if both scales
		// exceed 1 the input is returned unchanged.
		float scaleWidht = (float) w / width;
		float scaleHeight = (float) h / height;
		if (scaleWidht > 1 && scaleHeight > 1) {
			return bitmap;
		}
		if (scaleWidht > 1) {
			scaleWidht = 1;
		} else if (scaleHeight > 1) {
			scaleHeight = 1;
		}
		matrix.postScale(scaleWidht, scaleHeight); // 长和宽放大缩小的比例
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}

	protected class LoadImageAsync extends HCallback.HBitmapCallback {
		URLDrawable mUrlDrawable;

		public LoadImageAsync(URLDrawable u) {
			mUrlDrawable = u;
		}

		@Override
		public void onSuccess(CBase c, HResp res, Bitmap img) throws Exception {
			if (img != null) {
				Drawable bitdrawable = new BitmapDrawable(
						context.getResources(), img);
				URLDrawable d = new URLDrawable(context, bitdrawable);
				// Only the inner drawable is replaced; the outer placeholder keeps its bounds, and
				// invalidate makes the TextView call draw again so the new image is painted.
				mUrlDrawable.drawable = d;
				mUrlDrawable.drawable.setBounds(getImageBounds(bitdrawable));
				textView.invalidate();
			}
		}

		/**
		 * Errors are ignored, so the default image stays in place.
		 */
		@Override
		public void onError(CBase c, Bitmap cache, Throwable err)
				throws Exception {
		}

		@Override
		public int getImgHeight() {
			return Tools.dip2px(context, heightCommon_dp);
		}

		@Override
		public int getImgWidth() {
			return Tools.dip2px(context, widthCommon_dp);
		}
	}

	/**
	 * The HTML span keeps this outer object, and draw delegates to the replaceable inner drawable,
	 * so swapping the field changes what is painted without replacing the span. With a null
	 * default, no bounds are set and nothing inner is drawn.
	 */
	protected static class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;

		@SuppressWarnings("deprecation")
		public URLDrawable(Context context, Drawable defaultDrawable) {
			if (defaultDrawable == null) {
				return;
			}
			setBounds(getDefaultImageBounds(context, defaultDrawable));
			drawable = defaultDrawable;
			drawable.setBounds(getDefaultImageBounds(context, defaultDrawable));
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		/**
		 * Same computation as getImageBounds, repeated here because this nested class is static
		 * and cannot call the outer instance method.
		 */
		public Rect getDefaultImageBounds(Context context, Drawable d) {
			int width = Tools.dip2px(context, widthCommon_dp);
			int height = Tools.dip2px(context, heightCommon_dp);
			Rect bounds = new Rect(leftMargin, rightMargin, width, height);
			return bounds;
		}

	}
}
