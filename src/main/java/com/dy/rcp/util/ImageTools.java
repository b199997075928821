package com.dy.rcp.util;

/**
 * The URL of a course image at the size a screen shows it: the file server scales to the w and h asked for.
 */
public class ImageTools {

	public static String HomePageImageSize(String url) {
		return sized(url, 320, 180);
	}

	public static String MyCourseImageSize(String url) {
		return sized(url, 240, 135);
	}

	public static String TableListImageSize(String url) {
		return sized(url, 240, 135);
	}

	public static String DetailIntroImageSize(String url) {
		return sized(url, 720, 405);
	}

	private static String sized(String url, int w, int h) {
		if (url == null || url.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "w=" + w + "&h=" + h;
	}
}
