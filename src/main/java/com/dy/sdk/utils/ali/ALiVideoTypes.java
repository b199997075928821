/*
 * Whitelist of video file extensions; isSupport reports whether a given extension appears in it.
 */
package com.dy.sdk.utils.ali;

/**
 * 视频类型支持
 *
 */

public class ALiVideoTypes {

    public static String[] TYPES = new String[] {
            "3gp", "avi", "flv", "mp4",
            "m3u8", "mpg", "asf", "wmv",
            "mkv", "mov", "ts", "webm"
    };

    /**
     * The match is exact and case-sensitive with no dot: "mp4" passes, but "MP4" and ".mp4" do
     * not, and null gives false.
     */
    public static boolean isSupport(String type) {
        boolean r = false;
        if (type != null) {
            for (String ty : TYPES) {
                if (ty.equals(type)) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

}
