package com.dy.rcp.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dy.sdk.utils.BitmapUtil;

/**
 * Shows photos of the device in ImageViews: the placeholder at once, the photo (decoded off the UI thread at about
 * the view's size) when it is read, unless the view has been given another photo meanwhile.
 */
public class PhotoLoader {
	private static PhotoLoader instance;
	private final Handler ui = new Handler(Looper.getMainLooper());
	private Drawable placeholder;

	public static synchronized PhotoLoader getInstance() {
		if (instance == null) {
			instance = new PhotoLoader();
		}
		return instance;
	}

	public void setPlaceholderDrawable(Drawable placeholder) {
		this.placeholder = placeholder;
	}

	public void loadImage(final String path, final ImageView view) {
		view.setTag(path);
		view.setImageDrawable(placeholder);
		final int size = Math.max(view.getResources().getDisplayMetrics().widthPixels / 4, 1);
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromPath(path, size, size);
				ui.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && path.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
