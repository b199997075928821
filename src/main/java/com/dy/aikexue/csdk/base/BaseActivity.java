/*
 * Base activity for the app's screens: on creation it forces portrait orientation and, when a
 * subclass opts in, lays content under a transparent status bar. Each setContentView by layout id
 * then binds the view with id toolBar. The class also offers snackbar helpers and four main-thread
 * methods tagged with @Mark keys: a login-timeout dialog, a login-error dialog, a prompt to bind a
 * phone number, and a call that starts local package authorisation. The timeout dialog lives in
 * mDialog and is closed on resume and before the login-error dialog appears.
 */
package com.dy.aikexue.csdk.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aldeza.handle.anno.Intercept;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.aikexue.csdk.R;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.InternetUtil;
import com.dy.aikexue.csdk.util.SnackbarUtil;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.dy.aikexue.csdk.view.AKXUserChangedDialog;

public class BaseActivity extends ExamActionActivity {


    /**
     * Timeout dialog, created lazily by $timeOut$ and reused afterwards, so repeated timeouts
     * never stack several copies.
     */
    private AKXUserChangedDialog mDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking first means setRequestedOrientation is only called when the activity is not
        // already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
        // Subclasses opt in by overriding isFullscreen; this runs after super.onCreate so the
        // window already exists.
        if (isFullscreen())
            setFullscreen();
    }


    private void setFullscreen() {
        // Only API 21 and above; on older versions the window keeps its default bars.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_FULLSCREEN lets the content draw behind the status bar, and LAYOUT_STABLE
            // keeps the insets steady while bars change.
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Without this flag the window does not draw the bar background, and the transparent
            // colour set next would have no effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout set by resource id gets its toolbar bound here; the setContentView(View)
        // overloads are not overridden, so they skip this step.
        findToolbar();
    }

    /* 若还需要的自行重写绑定 */
    protected void findToolbar() {
        // Any exception is printed and ignored, so a layout whose toolBar view cannot be used here
        // still opens; a ClassCastException from a view that is not a Toolbar is one example.
        try {
            Toolbar toolBar = findViewById(R.id.toolBar);
            if (toolBar != null) {
                // A subclass that returns false keeps the toolbar off the action bar, but the
                // AKXToolBar hookup below still runs.
                if (isSetSupportActionBar()) {
                    setSupportActionBar(toolBar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                if (toolBar instanceof AKXToolBar) {
                    AKXToolBar t = (AKXToolBar) toolBar;
                    // Hands this activity to the AKXToolBar.
                    t.setFinish(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isSetSupportActionBar() {
        return true;
    }


    protected boolean isFullscreen() {
        return false;
    }

    public void showSnackBarShort(String text) {
        // All three helpers anchor the snackbar on the window's decor view, so they work before
        // any particular content view exists.
        SnackbarUtil.showShort(getWindow().getDecorView(), text);
    }

    public void showSnackBarLong(String text) {
        SnackbarUtil.showLong(getWindow().getDecorView(), text);
    }

    public void showSnackBarIndefinite(String text) {
        SnackbarUtil.showIndefinite(getWindow().getDecorView(), text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a timeout dialog left open when the user returns to this activity.
        if (mDialog != null && mDialog.isShow())
            mDialog.dissmiss();
    }

    @Intercept(true)
    @Mark("loginTimeout")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $timeOut$() {
        // Lazy creation plus the isShow check keeps exactly one timeout dialog visible, however
        // many times this is called.
        if (mDialog == null) {
            mDialog = new AKXUserChangedDialog(this);
        }
        if (!mDialog.isShow()) {
            mDialog.show();
        }
    }

    @Intercept(true)
    @Mark("markLogin2017.7.30")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $loginError$() {
        // Non-cancelable dialog whose only button ends the process with System.exit(0), so the
        // user cannot go back from it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("获取服务器信息失败，请检查网络。");
        builder.setCancelable(false);
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.exit(0);
            }
        });
        // The timeout dialog is closed first so it does not remain open beside the error dialog.
        if (mDialog != null && mDialog.isShow())
            mDialog.dissmiss();
        builder.show();
    }


    /**
     * 弹出去绑定手机提示拉
     */
    @Intercept(true)
    @Mark("showBindDialog2017.9.22")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $showBindDialog$() {
        // Prompts only when neither isBindWx nor isBindPhone is true; this assumes
        // SSO.getUsrData() returns a non-null object.
        if (!(SSO.getUsrData().isBindWx() || SSO.getUsrData().isBindPhone())) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setTitle("提示");
            build.setMessage("还未绑定手机号，切换账号会造成信息丢失！");
            build.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    try {
                        // The target activity is looked up by class name; if the class is absent
                        // the stack trace is printed and nothing opens.
                        Class c = Class.forName("com.dy.aikexue.src.module.user.activity.ChangeAccountActivity");
                        Intent in = new Intent(BaseActivity.this, c);
                        in.putExtra("type", "bind");
                        in.putExtra("back", true);
                        startActivity(in);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton("取消", null).create();
            build.setCancelable(false);
            build.show();
        }
    }

    @Intercept(true)
    @Mark("permissionsSd2017.9.21")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $permissionsSd$() {
        // The second argument is true whenever the device is not on Wi-Fi.
        CommonPackageHelper.getInstance().authLocal(true, !InternetUtil.isWifi(this));
    }


}
