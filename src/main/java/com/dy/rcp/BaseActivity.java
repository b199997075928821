package com.dy.rcp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;

/**
 * The base of the rcp screens that are plain Activities.
 */
public class BaseActivity extends Activity {

    /** Starts cls with the bundle (may be null) as its extras. */
    public void startAct(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /** Registered for connectivity changes: tells the user when the network is gone. */
    public static class DefaultNetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInitialStickyBroadcast() && !InternetUtil.hasInternet(context)) {
                ToastUtil.toastShort("当前网络不可用，请检查");
            }
        }
    }
}
