package com.dy.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import static org.junit.Assert.assertTrue;

/** What the WeChat app does for a program (it is not installed here): answers it through the served WeChat SDK. */
public final class WeChatApp {
    private WeChatApp() {
    }

    /** Hands resp to the program's WeChat callback activity entry as the WeChat app does: an intent the SDK's channel builds. */
    public static void answer(Context app, Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
    }
}
