package com.dy.sso.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.config.Config;
import com.dy.sso.view.LogoutListener;
import com.dy.sso.view.SSOListener;
import com.dy.sso.view.TokenValidListener;
import com.google.gson.Gson;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * The sso client: the logged-in user (kept by {@link DataHelper}), login through {@link LoginActivity}, logout and
 * the token check against the sso server.
 */
public class Dysso {
    private static Context ctx;
    private static SSOListener pending;
    private final Context context;

    private Dysso(Context context) {
        this.context = context;
    }

    public static Dysso createInstance(Context context) {
        ctx = context.getApplicationContext();
        return new Dysso(context);
    }

    private static UserInfo user() {
        Context c = ctx != null ? ctx : H.CTX;
        return c == null ? null : new DataHelper(c).GetUsrInfo();
    }

    /** The login's token, or "" when logged out. */
    public static String getToken() {
        UserInfo u = user();
        return u == null || u.getToken() == null ? "" : u.getToken();
    }

    /** The login's user id, or 0. */
    public static int getUid() {
        UserInfo u = user();
        return u == null ? 0 : u.getUserId();
    }

    /** The login's user, or null when logged out. */
    public static SsoDataUsr getUsrDataObj() {
        UserInfo u = user();
        return u == null || u.getAttrs() == null ? null : new Gson().fromJson(u.getAttrs(), SsoDataUsr.class);
    }

    /** Ends a login that an activity made: tells the waiting listener and the local broadcast "SSO" (token). */
    public static void HandleListener(SSOHTTP http) {
        Intent intent = new Intent("SSO");
        intent.putExtra("token", http.getToken());
        LocalBroadcastManager.getInstance(ctx != null ? ctx : H.CTX).sendBroadcast(intent);
        SSOListener l = pending;
        pending = null;
        if (l != null) {
            l.onComplete(http);
        }
    }

    /** A login left without logging in. */
    public static void HandleCancel() {
        SSOListener l = pending;
        pending = null;
        if (l != null) {
            l.onCancel();
        }
    }

    public boolean isSessionValid() {
        return getToken().length() > 0;
    }

    /** Opens the login screen; listener hears how it ends. */
    public void login(Context from, SSOListener listener) {
        pending = listener;
        Intent intent = new Intent(from, LoginActivity.class);
        if (!(from instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    public void deleteToken() {
        new DataHelper(context).DelUserInfo();
    }

    /** Logs out on the server, then forgets the login whatever the server says. */
    public void logout(final LogoutListener listener) {
        H.doGet(Config.LogoutAddr(getToken()), Args.A("_hc_", "NO"), new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String body) throws Exception {
                deleteToken();
                listener.onLogout(new JSONObject(body).optString("msg"));
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) {
                deleteToken();
                listener.onLogout(String.valueOf(err));
            }
        });
    }

    /** Asks the sso server whether the token still holds: code 0 is ok, anything else (1: expired) is not. */
    public void checkToken(final TokenValidListener listener) {
        H.doGet(Config.getSrvAddr() + "sso/api/auth?m=C&token=" + getToken(), Args.A("_hc_", "NO"),
                new HCallback.HCacheCallback() {
                    @Override
                    public void onSuccess(CBase c, HResp res, String body) throws Exception {
                        if (new JSONObject(body).optInt("code", -1) == 0) {
                            listener.isOk();
                        } else {
                            listener.notOk();
                        }
                    }

                    @Override
                    public void onError(CBase c, String cache, Throwable err) {
                    }
                });
    }
}
