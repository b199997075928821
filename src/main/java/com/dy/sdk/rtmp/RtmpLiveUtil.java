package com.dy.sdk.rtmp;

import android.content.Context;

import com.dy.sdk.utils.CConfigUtil;

/**
 * The addresses of a live course: its state and stream URL on the course server, its appraisals on the appraise
 * server (both addresses end with "/").
 */
public class RtmpLiveUtil {

    public static String getCourseLiveInfoURL(String token, String liveId) {
        return CConfigUtil.getAddress(CConfigUtil.NAME_COURSE) + "usr/api/liveInfo?token=" + token + "&id=" + liveId;
    }

    public static String getAppraiseInfoURL(String token, String liveId) {
        return getAppraiseAddr() + "usr/api/listAppraise?token=" + token + "&type=live&tid=" + liveId;
    }

    public static String getAppraiseAddr() {
        return CConfigUtil.getAddress(CConfigUtil.NAME_APPRAISE);
    }

    /**
     * Makes the player's native libraries ready. The served LiteAV SDK carries them in its own package, so there is
     * nothing to fetch.
     */
    public static void getRtmpLiveSoFile(Context context) {
    }
}
