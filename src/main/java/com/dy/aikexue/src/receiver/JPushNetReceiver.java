/*
 * On each broadcast, binds JPush through InitThird only if the network is available, the user is
 * logged in, and Utils.IsFirst reports true. Each check that fails returns early.
 */
package com.dy.aikexue.src.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.util.InitThird;
import com.dy.aikexue.src.util.Utils;

/**
 * 网络监听
 */
public class JPushNetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean isNet = NetworkUtils.isNetworkAvailable(context);
        if (!isNet) {
            return;
        }

        Boolean login = SSO.isLogin();
        Boolean isFirst = false;

        if (!login) {
            return;
        }

        // This runs only after the login check, so Utils.IsFirst is consulted only for logged-in
        // users.
        isFirst = Utils.IsFirst(context);

        if (!isFirst) {
            return;
        }
        InitThird.bindJPush(context);
    }
}
