/*
 * Tracks one course image through upload: the local path, the address returned by the server, and
 * flags for a preset cover, an upload in progress and a failed upload. The flag setters are named
 * setIsX, while their getters are named isX.
 */
package com.dy.rcp.bean;

public class CourseImagePathModel
{
	private String path;//本地路径
	private String imageUrl;//服务器返回后得到的路径
	private boolean isFirstAttached;//是否默认的封面或者已经上传过的服务器中的图片
	private boolean isUploading;//是否正在上传，true表示正在上传
	private boolean isFailed;//true:表示上传失败
	/**
	 * Holds whatever progress value the caller sets. Nothing here bounds it or updates it.
	 */
	private float rate;//上传率
	public boolean isFirstAttached() {
		return isFirstAttached;
	}
	public void setIsFirstAttached(boolean isFirstAttached) {
		this.isFirstAttached = isFirstAttached;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public boolean isUploading() {
		return isUploading;
	}
	public void setIsUploading(boolean isUploading) {
		this.isUploading = isUploading;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public float getRate() {
		return rate;
	}
	public void setRate(float rate) {
		this.rate = rate;
	}
	public boolean isFailed() {
		return isFailed;
	}
	public void setIsFailed(boolean isFailed) {
		this.isFailed = isFailed;
	}
}
