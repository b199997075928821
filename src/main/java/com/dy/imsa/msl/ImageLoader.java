/*
 * Decodes image files or content Uris in two passes, bounds first and then pixels at a
 * power-of-two sample size, and keeps results in one shared LRU cache keyed by string; callers
 * decode with the static methods and store through getInstance().
 */
package com.dy.imsa.msl;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import java.io.InputStream;

/** The chat's images: decoded to a bounded size and kept in memory by key. */
public class ImageLoader {
	private static final ImageLoader INSTANCE = new ImageLoader();
	/**
	 * Capacity is counted in bytes: an eighth of the heap limit, capped at 16 MiB.
	 */
	private final LruCache<String, BitmapData> cache = new LruCache<String, BitmapData>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, BitmapData value) {
			// A holder without a bitmap is charged 1.
			return value.getBitmap() == null ? 1 : value.getBitmap().getByteCount();
		}
	};

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	public BitmapData getBitmapFromMemoryCache(String key) {
		// LruCache rejects null keys, so a null key is a miss here and a no-op when adding.
		return key == null ? null : cache.get(key);
	}

	public void addBitmapToMemoryCache(String key, BitmapData bd) {
		if (key != null && bd != null) {
			cache.put(key, bd);
		}
	}

	/** The image file path decoded to about maxW x maxH at most, or null. */
	public static BitmapData decodeSampledBitmapFromPath(String path, int maxW, int maxH) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = sample(o, maxW, maxH);
		o.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(path, o);
		return b == null ? null : new BitmapData(b);
	}

	/** The image of uri decoded to about maxW x maxH at most, or null. */
	public static BitmapData decodeSampledBitmapFromUri(ContentResolver cr, Uri uri, int maxW, int maxH)
			throws Exception {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// The Uri is opened twice because the bounds pass consumes the stream.
		try (InputStream in = cr.openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, o);
		}
		o.inSampleSize = sample(o, maxW, maxH);
		o.inJustDecodeBounds = false;
		try (InputStream in = cr.openInputStream(uri)) {
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			return b == null ? null : new BitmapData(b);
		}
	}

	private static int sample(BitmapFactory.Options o, int maxW, int maxH) {
		int s = 1;
		// Doubles s while the sampled size still exceeds twice the limit: 4000x3000 with limits
		// 800x600 passes s=1 and s=2 (2000>1600), stops at s=4 (1000x750). A non-positive limit
		// keeps s at 1.
		while (maxW > 0 && maxH > 0 && (o.outWidth / s > maxW * 2 || o.outHeight / s > maxH * 2)) {
			s *= 2;
		}
		return s;
	}

	/** A decoded image. */
	public static class BitmapData {
		private Bitmap bitmap;

		public BitmapData(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public int getWidth() {
			return bitmap == null ? 0 : bitmap.getWidth();
		}

		public int getHeight() {
			return bitmap == null ? 0 : bitmap.getHeight();
		}
	}
}
