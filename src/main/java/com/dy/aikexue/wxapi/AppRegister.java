/*
 * Any broadcast this receiver gets registers the app ID with the WeChat API object, which is built
 * from the application context.
 */
package com.dy.aikexue.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dy.aikexue.csdk.util.L;
import com.dy.aikexue.src.base.App;
import com.dy.aikexue.src.module.pay.helper.wx.WXHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("wx app register invoke");
        // App.app is used instead of the receiver's context, so the API object is tied to the
        // application.
        IWXAPI api = WXHelper.getIWXAPI(App.app);
        api.registerApp(WXHelper.getAPPID());
    }
}
