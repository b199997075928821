package com.dy.sso.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.cny.awf.net.http.H;

/**
 * The app keys of the share and pay platforms, read from the manifest meta-data (wechat_appid, wechat_secret,
 * weibo_appkey, qq_appid); "" when the build gives none. It also holds what a WeChat login brought back.
 */
public class ThirdPartyConstants {
    private static ThirdPartyLoginData tpld;
    private static boolean isWechatLoginRequest;

    /** WeChat's OAuth reply: {"openid":"...","access_token":"...","unionid":"..."}. */
    public static class ThirdPartyLoginData {
        public String openid;
        public String access_token;
        public String unionid;
    }

    public static ThirdPartyLoginData getTpld() {
        return tpld;
    }

    public static void setTpld(ThirdPartyLoginData data) {
        tpld = data;
    }

    /** Whether a WeChat login has come back and waits to be finished. */
    public static boolean isWechatLoginRequest() {
        return isWechatLoginRequest;
    }

    public static void setIsWechatLoginRequest(boolean value) {
        isWechatLoginRequest = value;
    }

    public static String getKuxiaoAppKeyForWechat() {
        return meta("wechat_appid");
    }

    public static String getKuxiaoAppSecretForWechat() {
        return meta("wechat_secret");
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
