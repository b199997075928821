/*
 * Maps file paths and MIME types to file-type icons. getPathDrawable takes the text after the
 * path's last dot, getPathContentType turns that suffix into a MIME type (a few fixed mappings,
 * else Android's MimeTypeMap), and getContentTypeDrawable picks an icon loaded via
 * H.CTX.getResources(), using the "other" icon for an empty or unmatched type.
 */
package com.dy.sdk.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dy.sdk.R;

import org.cny.awf.net.http.H;

public final class MimeUtils {
    private MimeUtils() {
    }

    public static Drawable getContentTypeDrawable(String contentType) {
        Drawable drawable;
        if (TextUtils.isEmpty(contentType)) {
            drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_other);
        } else {
            // Order matters: "text/plain" is tested before the broader contains("text"), and the
            // text, audio and video checks match anywhere in the string, so "text/x-go" gets the
            // text icon and "video/webm" the video icon before any exact application/ type is
            // compared.
            if (contentType.equals("text/plain")) {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_txt);
            } else if (contentType.contains("text")) {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_text);
            } else if (contentType.contains("audio")) {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_music);
            } else if (contentType.contains("video")) {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_video);
            } else if (contentType.equals("application/pdf")) {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_pdf);
            } else if (contentType.equals("application/msword")
                    || contentType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_word);
            } else if (contentType.equals("application/vnd.ms-excel") ||
                    contentType.equals("application/x-excel") ||
                    contentType.equals("application/x-xls") ||
                    contentType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_excel);
            } else if (contentType.equals("application/vnd.ms-powerpoint") ||
                    contentType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") ||
                    contentType.equals("application/vnd.openxmlformats-officedocument.presentationml.slideshow")) {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_ppt);
            } else if (contentType.equals("application/x-compressed") ||
                    contentType.equals("application/x-compress") ||
                    contentType.equals("application/x-tar") ||
                    contentType.equals("application/x-zip-compressed") ||
                    contentType.equals("application/zip")) {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_zip);
            } else {
                drawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_other);
            }
        }

        return drawable;
    }

    public static Drawable getPathDrawable(String path) {
        String contentType = getPathContentType(path);
        return getContentTypeDrawable(contentType);
    }

    public static String getPathContentType(String path) {
        if (path == null || "".equals(path))
            return "";

        String contentType = null;
        String suffix = getPathSuffix(path);

        // The fixed list is matched case-insensitively, e.g. "clip.MKV" gives "video/x-matroska",
        // but other suffixes reach MimeTypeMap in their original case.
        if (suffix != null) {
            if ("go".equals(suffix.toLowerCase())) {
                contentType = "text/x-go";
            } else if ("sql".equals(suffix.toLowerCase())) {
                contentType = "text/x-sql";
            } else if ("flv".equals(suffix.toLowerCase())) {
                contentType = "video/x-flv";
            } else if ("asf".equals(suffix.toLowerCase())) {
                contentType = "video/x-asf";
            } else if ("wmv".equals(suffix.toLowerCase())) {
                contentType = "video/x-wmv";
            } else if ("m3u8".equals(suffix.toLowerCase())) {
                contentType = "video/x-m3u8";
            } else if ("ts".equals(suffix.toLowerCase())) {
                contentType = "video/mp2ts";
            } else if ("mkv".equals(suffix.toLowerCase())) {
                contentType = "video/x-matroska";
            } else if ("webm".equals(suffix.toLowerCase())) {
                contentType = "video/webm";
            } else if ("js".equals(suffix.toLowerCase())) {
                contentType = "text/x-js";
            } else {
                // MimeTypeMap returns null for an extension it has no mapping for; that case is
                // handled below.
                contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
            }
        }

        // An unknown suffix therefore yields "", which getContentTypeDrawable turns into the other
        // icon.
        if (contentType == null) {
            contentType = "";

        }
        return contentType;
    }

    public static String getPathSuffix(String path) {
        if (path == null || "".equals(path)) {
            return "";
        }

        String suffix;

        // Takes the text after the last dot, so "a.tar.gz" gives "gz", a path without a dot gives
        // "", and a trailing dot also gives "".
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex == -1) {
            suffix = "";
        } else {
            suffix = path.substring(dotIndex + 1);
        }

        return suffix;
    }
}
