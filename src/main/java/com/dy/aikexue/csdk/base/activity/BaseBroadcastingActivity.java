/*
 * Main-thread handlers, each tagged with a mark string through the aldeza handle annotations,
 * react to app-wide events: a login timeout, failure to reach the server, an account with no phone
 * or WeChat binding, and a storage permission request. The login-timeout dialog is kept in
 * mDialog. It is created once and reused, dismissed on every resume, and dismissed before the
 * server-failure dialog appears.
 */
package com.dy.aikexue.csdk.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.aldeza.base.StatusActivity;
import com.aldeza.handle.anno.Intercept;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.InternetUtil;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.dy.aikexue.csdk.view.AKXUserChangedDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 注释：基础的用于做广播处理
 */
public class BaseBroadcastingActivity extends StatusActivity {

    private AKXUserChangedDialog mDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // A user-changed dialog left showing is dismissed whenever the activity comes back to the
        // front.
        if (mDialog != null && mDialog.isShow()) mDialog.dissmiss();
    }

    /**
     * 登录信息过期
     */
    @Intercept(true)
    @Mark("loginTimeout")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $timeOut$() {
        // The dialog is created lazily and reused, and shown only when not already visible, so
        // repeated timeout events do not stack dialogs.
        if (mDialog == null) mDialog = new AKXUserChangedDialog(this);
        if (!mDialog.isShow()) mDialog.show();
    }

    /**
     * 调用web服务失败
     */
    @Intercept(true)
    @Mark("markLogin2017.7.30")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $loginError$() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("获取服务器信息失败，请检查网络。");
        builder.setCancelable(false);
        // The dialog cannot be cancelled and its only button ends the process, so the app cannot
        // carry on without server data.
        builder.setNegativeButton("退出", (dialogInterface, i) -> System.exit(0));
        // The user-changed dialog is dismissed first so only this error dialog remains.
        if (mDialog != null && mDialog.isShow()) mDialog.dissmiss();
        builder.show();
    }

    /**
     * 是否有手机号，没有就去绑定
     */
    @Intercept(true)
    @Mark("showBindDialog2017.9.22")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $showBindDialog$() {
        // The warning appears only when the account has neither a WeChat nor a phone binding.
        if (!SSO.getUsrData().isBindWx() && !SSO.getUsrData().isBindPhone()) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setTitle("提示");
            build.setMessage("还未绑定手机号，切换账号会造成信息丢失！");
            build.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // The target activity is loaded by name; if the class is missing, the
                        // error is logged and nothing opens.
                        Class c = Class.forName("com.dy.aikexue.src.module.user.activity.AccountAuthActivity");
                        Intent intent = new Intent(BaseBroadcastingActivity.this, c);
                        intent.putExtra("selectType", 2);
                        intent.putExtra("isBack", true);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
            }).setNegativeButton("取消", null).create();
            build.setCancelable(false);
            build.show();
        }
    }

    /**
     * 请求授权读取内存卡,下载游戏基础环境
     */
    @Intercept(true)
    @Mark("permissionsSd2017.9.21")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $permissionsSd$() {
        // The second argument is true when the device is not on Wi-Fi.
        CommonPackageHelper.getInstance().authLocal(true, !InternetUtil.isWifi(this));
    }

}
