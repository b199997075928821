/*
 * Sets up the Bugly crash and upgrade service and JPush push messaging at startup, then links this
 * device's JPush registration ID to the logged-in user on the app server. initBugly applies the
 * Beta upgrade settings, starts Bugly and JPush, and saves the registration ID. It then makes one
 * bind attempt through bindJPush and starts a polling thread that keeps retrying. bindJPush
 * chooses a tag from the API host, registers it with the server through bindServerAndJpush, and
 * sets it on the device. A successful server reply clears a per-token flag in the "JPush"
 * preferences (Utils.setFirst), which ends the polling loop.
 */
package com.dy.aikexue.src.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.DataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.L;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.base.App;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;

import java.util.HashSet;
import java.util.Set;

public class InitThird {

    /**
     * 平台标识：android
     */
    private static final String ANDROID_PLATFORM = "1";

    /**
     * 初始化bugly与JPush
     */
    public static void initBugly(Context ctx) {
        if (ctx != null) {

            Beta.autoInit = true;
            // 3 * 1000 = 3000 ms: upgrade initialisation waits three seconds after start.
            Beta.initDelay = 3 * 1000;
            Beta.checkUpgrade(false, true);
            Beta.autoCheckUpgrade = true;
            // 60 * 60 * 1000 = 3,600,000 ms, so automatic upgrade checks happen at most once an
            // hour.
            Beta.upgradeCheckPeriod = 60 * 60 * 1000;
            // Downloaded upgrade packages are stored in the shared public Downloads directory.
            Beta.storageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            Beta.showInterruptedStrategy = true;
            Beta.largeIconId = R.drawable.common_img_icon;

            BuglyStrategy strategy = new BuglyStrategy();
            strategy.setAppChannel("android");
            Bugly.init(ctx, "YOUR_BUGLY_APP_ID", false, strategy);

            JPushInterface.setDebugMode(true);
            JPushInterface.init(ctx);
            // The registration ID can still be empty right after init; setJPushRid ignores empty
            // values, so a previously saved ID is kept.
            String rId = JPushInterface.getRegistrationID(ctx);
            Utils.setJPushRid(rId, ctx);
            // The first bind attempt happens here; if it can't finish yet (no login, no ID),
            // runRegister retries it.
            InitThird.bindJPush(ctx);
            runRegister(ctx);

        }
    }

    private static void runRegister(final Context ctx){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // IsFirst stays true while there is no token or the current token's flag hasn't
                // been cleared, so this thread polls every 2000 ms until a bind succeeds for the
                // logged-in user.
                while (Utils.IsFirst(ctx)){
                    // The bind is retried only once JPush has produced a non-empty registration
                    // ID.
                    if(!TextUtils.isEmpty(JPushInterface.getRegistrationID(App.app)) && Utils.IsFirst(App.app)){
                        bindJPush(ctx);
                    }
                    L.e(" Runnable:" + JPushInterface.getRegistrationID(App.app));
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 绑定jpush
     */
    public static void bindJPush(final Context ctx) {
        if (SSO.isLogin()) {

            String appRealase = null;
            // Maps the server host to a push tag, e.g. "chk2" gives "test_chk2"; "releases" and
            // any unknown host fall through to "real_user".
            switch (AKXApiServer.host) {
                case "dev":
                    appRealase = "test_dev";
                    break;
                case "chk":
                    appRealase = "test_chk";
                    break;
                case "chk2":
                    appRealase = "test_chk2";
                    break;
                case "releases":
                default:
                    appRealase = "real_user";
                    break;
            }

            Set<String> tagsSet = new HashSet<String>();
            tagsSet.add(appRealase);
            // The server registration and the device tag set below use the same tag string.
            InitThird.bindServerAndJpush(appRealase, ctx);

            // The callback only logs the result; a failed tag set is not retried here.
            JPushInterface.setTags(ctx, tagsSet, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    if (tags != null) {
                        L.e("JPush", "responseCode:" + responseCode + ",alias:" + alias + ",tags:" + tags);
                    }
                }
            });
        }
    }

    public static void bindServerAndJpush(final String tags, Context ctx) {
        if (ctx != null) {
            String rId = JPushInterface.getRegistrationID(ctx);
            Utils.setJPushRid(rId, ctx);
            // Both the registration ID and the login token must be non-empty; otherwise nothing is
            // sent, the first flag stays set, and the polling thread tries again.
            if (rId != null && !rId.equals("")) {
                String token = SSO.getToken();
                if (token != null && !token.equals("")) {
                    L.e("bindJPush rId", rId + "");
                    // ANDROID_PLATFORM ("1") tells the server which platform the ID belongs to.
                    DataGet mDataGet = AKXApiServer.api().registNoticRelation(token,ANDROID_PLATFORM, rId, tags);
                    mDataGet.register(new RegistNoticRelationOBs());
                    mDataGet.execute();
                }
            }
        }
    }

    /**
     * Receives the server's reply to the registration request. Only onNext changes state; errors
     * and completion are just logged or passed to the adapter.
     */
    static class RegistNoticRelationOBs extends ObserverAdapter<CommonBean> {

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            L.e("bindJPush onNext", commonBean.getCode()+"");
            // The token is read again when the reply arrives, so the flag that gets cleared
            // belongs to whoever is logged in at that moment.
            String token = SSO.getToken();
            if (token != null && !token.equals("")) {
                // Saves false under the token key, which makes IsFirst return false and ends the
                // runRegister loop for this user.
                Utils.setFirst(token,App.app);
                HandleMsg.handleMark("bindJpushSucess2017.8.9");
            }

        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            L.e("bindJPush onError", code+"");
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }
    }

}
