package com.dy.photopicker.util.theme;

import java.io.Serializable;

/** How the photo picker works: whether it offers the camera, what it shows, how many photos may be picked. */
public class BaseTheme implements Serializable {
	private boolean canTakePhoto;
	private int contentType;
	private int maxSelectImageSize = 1;

	public void setIsCanTakePhoto(boolean canTakePhoto) {
		this.canTakePhoto = canTakePhoto;
	}

	public boolean isCanTakePhoto() {
		return canTakePhoto;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setMaxSelectImageSize(int max) {
		this.maxSelectImageSize = max;
	}

	public int getMaxSelectImageSize() {
		return maxSelectImageSize;
	}
}
