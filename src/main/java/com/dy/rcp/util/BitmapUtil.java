package com.dy.rcp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Local images decoded at a size the screen can hold.
 */
public class BitmapUtil {

	/**
	 * Decodes the file at path, scaled down by inSampleSize (at least sample) until it is no wider than the
	 * screen; options (may be null) are used as given.
	 */
	public static Bitmap getRightBitmap(Context context, int sample, String path, BitmapFactory.Options options) {
		BitmapFactory.Options o = options != null ? options : new BitmapFactory.Options();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int s = Math.max(1, sample);
		while (bounds.outWidth / s > width) {
			s *= 2;
		}
		o.inSampleSize = s;
		return BitmapFactory.decodeFile(path, o);
	}
}
