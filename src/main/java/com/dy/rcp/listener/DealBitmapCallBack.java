package com.dy.rcp.listener;

import android.graphics.Bitmap;

/** 
 * 处理bitmap的回调方法
 */
public interface DealBitmapCallBack {
	/**
	 * 处理bitmap
	 * @param bitmap
	 * @param path
	 */
	void onSuccess( Bitmap bitmap, String path );

	/**
	 * 处理bitmap失败
	 * @param msg
	 */
	void onFailure( String msg );

	/** 开始执行 */
	void onStart();
}
