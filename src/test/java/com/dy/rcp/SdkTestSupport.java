package com.dy.rcp;

import android.content.Context;

import com.dy.sdk.utils.CConfigUtil;

import org.cny.awf.net.http.H;
import org.robolectric.shadows.ShadowMediaPlayer;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * What the sdk tests share: P2 pointed at the stand-in for every server its sdk talks to (as its server-switch
 * screen writes them), a signed-in user's token, and a device whose media player knows every source.
 */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    static void pointAtStandIn(Context ctx) throws Exception {
        StubServer.start();
        KuxiaoStartTest.pointAtStandIn(ctx);
        String base = StubServer.BASE;
        CConfigUtil.setExtra(ctx, base + "extra/");
        CConfigUtil.setCourse(ctx, base + "course/");
        CConfigUtil.setAppraise(ctx, base + "appraise/");
        CConfigUtil.setBBS(ctx, base + "bbs/");
        CConfigUtil.setExtra("cocos", base + "cocos/");
        // the device's media player: every source plays for 60 s
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Signs the seeded student in at the stand-in's sso, as P2's login does, and gives the token it issues. */
    static String token() throws Exception {
        Request login = new Request.Builder().url(StubServer.BASE + "sso/sso/api/login")
                .post(new FormBody.Builder().add("usr", "13800000001").add("pwd", "123456").build()).build();
        try (Response res = H.client().newCall(login).execute()) {
            String cookie = res.header("Set-Cookie");
            return cookie.substring("token=".length(), cookie.indexOf(';'));
        }
    }

    /** The bytes at url, as any HTTP client fetches them. */
    static byte[] fetch(String url) throws Exception {
        try (Response res = H.client().newCall(new Request.Builder().url(url).build()).execute()) {
            return res.isSuccessful() ? res.body().bytes() : null;
        }
    }
}
