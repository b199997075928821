package com.dy.rcp.listener;

/**
 * OnPhotoClickListener
 */
public interface OnPhotoClickListener {
	/**
	 * 用户点击某张图片的回调方法
	 * 
	 * @param purl 大图的下载路径
	 * @param id 大图对应的消息Id
	 */
	public void onPhotoClick(String purl, int id);
}
