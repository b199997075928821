package com.dy.imsa.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dy.imsa.R;

import org.cny.awf.net.http.H;

import java.io.File;
import java.util.ArrayList;

/** The files of image and file messages: their types, where downloads are kept, and opening them. */
public class IMFileUtils {
	/** The MIME type of a file name, or null. */
	public static String getMimeType(String name) {
		if (name == null || name.lastIndexOf('.') < 0) {
			return null;
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
	}

	/** The folder downloaded message files go to. */
	public static File getDownloadDir(Context ctx) {
		File dir = new File(ctx.getExternalFilesDir(null) != null ? ctx.getExternalFilesDir(null) : ctx.getFilesDir(), "im");
		dir.mkdirs();
		return dir;
	}

	/** Where the file of url is (or will be) downloaded. */
	public static File getDownloadFile(Context ctx, String url) {
		return new File(getDownloadDir(ctx), Integer.toHexString(url.hashCode()) + "-" + Uri.parse(url).getLastPathSegment());
	}

	/** The local path of the downloaded file of url, or null when it is not downloaded. */
	public static String getFileCachePath(String url) {
		if (url == null || H.CTX == null) {
			return null;
		}
		File f = getDownloadFile(H.CTX, url);
		return f.isFile() ? f.getPath() : null;
	}

	/** The address of an image's thumbnail (the upload server serves the image itself). */
	public static String getThumbailImgUrl(String url) {
		return url;
	}

	/** The cached thumbnail of url, or null when not fetched yet. */
	public static String getThumbailImgCachePath(String url) {
		return url == null ? null : H.findCache(getThumbailImgUrl(url));
	}

	/** The icon of a file type. */
	public static Drawable getFileDrawable(Resources res, String mimeType) {
		return res.getDrawable(mimeType != null && mimeType.startsWith("image") ? R.drawable.msl_image_default
				: R.drawable.msl_file_icon);
	}

	/** Opens the file with the program that shows its type. */
	public static void openFile(Context ctx, Uri uri, String mimeType) throws ActivityNotFoundException {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(uri, mimeType);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}

	/** Shows the image at index of paths. */
	public static void openPhotoGallery(Context ctx, ArrayList<String> paths, int index) {
		if (paths == null || index >= paths.size() || paths.get(index) == null) {
			return;
		}
		try {
			openFile(ctx, Uri.fromFile(new File(paths.get(index))), "image/*");
		} catch (ActivityNotFoundException e) {
			// no viewer
		}
	}
}
