package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.sdk.view.CPhotoViewPager;

/**
 * The pager of zoomable photos: the sdk's CPhotoViewPager, under the name P2's screens use.
 */
public class PhotoViewPager extends CPhotoViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
