package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * STAND-IN for the Umeng share SDK (see {@link UMShareAPI}): logs what it was handed (tag "ShareAction") and, with
 * no platform app to take it, reports onStart and then onError.
 */
public class ShareAction {
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Log.i("ShareAction", platform + " " + (web == null ? "" : web.toString()));
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, new Throwable("未找到可以分享的应用：" + platform));
        }
    }
}
