/*
 * Builds the sso server's endpoint URLs by appending fixed paths to one base address, which
 * getSrvAddr resolves and then keeps in a static field. Query values in the auth-submit URL pass
 * through enc for UTF-8 form encoding, while tokens are appended as given.
 */
package com.dy.sso.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dy.sdk.utils.CConfigUtil;

import org.cny.awf.net.http.H;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The sso server's address and URLs. The address comes from the "dy_config" preferences (sso), then the manifest
 * meta-data "sso"; it ends with "/".
 */
public class Config {
    private static String srv = "";

    public static String getSrvAddr() {
        // A cached address longer than one character is returned at once; the empty starting value
        // forces a lookup.
        if (srv.length() > 1) {
            return srv;
        }
        String s = CConfigUtil.getSso(H.CTX);
        // Only an empty preference value falls back to the manifest; a null from CConfigUtil skips
        // that step and ends as "".
        if ("".equals(s)) {
            try {
                ApplicationInfo info = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(),
                        PackageManager.GET_META_DATA);
                s = info.metaData == null ? null : info.metaData.getString("sso");
            } catch (PackageManager.NameNotFoundException e) {
                s = null;
            }
        }
        // Only a value of two or more characters is cached, so a missing address is looked up
        // again on each call and each such call returns "".
        if (s != null && s.length() > 1) {
            srv = s;
        }
        return s == null ? "" : s;
    }

    public static String LoginAddr() {
        return getSrvAddr() + "sso/api/login";
    }

    public static String RegAddr() {
        return getSrvAddr() + "sso/api/reg";
    }

    public static String LogoutAddr(String token) {
        return getSrvAddr() + "sso/api/logout?token=" + token;
    }

    public static String getSubmitAuthUrl(String name, String subject, String grade, String contact, String token) {
        return getSrvAddr() + "sso/api/submitAuth?name=" + enc(name) + "&subject=" + enc(subject) + "&grade="
                + enc(grade) + "&contact=" + enc(contact) + "&token=" + token;
    }

    public static String getSyncAuthToRcp(String token) {
        return getSrvAddr() + "sso/api/syncAuthToRcp?token=" + token;
    }

    /** WeChat's OAuth access_token API: the setting "wechat" (dy_config, then meta-data). */
    public static String getWechatAccessTokenApi() {
        return CConfigUtil.getAddress("wechat");
    }

    private static String enc(String s) {
        try {
            // A null argument encodes as an empty value, e.g. a null name gives
            // "name=&subject=..."; UTF-8 is a standard Java charset, so the catch is not expected
            // to run.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
