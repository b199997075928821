package com.dy.sso.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.cny.awf.net.http.H;

/**
 * The app keys of the share and pay platforms, read from the manifest meta-data (wechat_appid, weibo_appkey,
 * qq_appid); "" when the build gives none.
 */
public class ThirdPartyConstants {

    public static String getKuxiaoAppKeyForWechat() {
        return meta("wechat_appid");
    }

    public static String getKuxiaoAppKeyForWeibo() {
        return meta("weibo_appkey");
    }

    public static String getKuxiaoAppKeyForQq() {
        return meta("qq_appid");
    }

    private static String meta(String key) {
        try {
            ApplicationInfo info = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(),
                    PackageManager.GET_META_DATA);
            String v = info.metaData == null ? null : info.metaData.getString(key);
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
