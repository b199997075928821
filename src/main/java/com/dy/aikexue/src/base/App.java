/*
 * Application start-up: it registers the app with HandleMsg, keeps a static instance, chooses the
 * API host and gives it to SSO, loads the WeChat id and secret from manifest meta-data, then
 * starts Bugly. The static instance must be set before the host is chosen, because
 * SwitchHostHelper reads App.app.
 */
package com.dy.aikexue.src.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.aldeza.file.helper.D;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.app.BaseApp;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.helper.SwitchHostHelper;
import com.dy.aikexue.src.module.pay.helper.wx.WXHelper;
import com.dy.aikexue.src.util.InitThird;

public class App extends BaseApp {

    public static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        HandleMsg.bind(this);
        app = this;
        D.init(this);
        // A non-empty saved switch host wins; otherwise the host is "releases". SSO gets the same
        // value.
        AKXApiServer.host = SwitchHostHelper.isSwitch() ? SwitchHostHelper.getSwitchHost() : "releases";
        SSO.mHost = AKXApiServer.host;
        initWxInfo();
        InitThird.initBugly(this);
    }

    private void initWxInfo() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String wxAppID = applicationInfo.metaData.getString("wxAppID");
            String secret = applicationInfo.metaData.getString("wxSecret");
            WXHelper.WXAPPID = wxAppID;
            WXHelper.WXSECTET = secret;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate runs.
        MultiDex.install(base);
    }

    /**
     * HandleMsg delivers messages with this mark here on the main thread, and each one re-runs the
     * JPush binding.
     */
    @Mark("setUsrData2017.9.22")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $usrDataUpdate$() {
        InitThird.bindJPush(this);
    }
}
