package com.dy.rcp.photozoom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A network image that a pinch zooms: the sdk's PhotoView, under the name P2's screens use.
 */
public class PhotoView extends com.dy.sdk.photozoom.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
