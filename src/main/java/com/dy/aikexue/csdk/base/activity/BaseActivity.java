/*
 * Base activity that locks the screen to portrait and, when the subclass asks, draws content under
 * a transparent status bar. After each setContentView it sets up the toolbar: it finds it, makes
 * it the action bar with an up button, and links it to the activity. Subclasses change this by
 * overriding isFullscreen and isSetSupportActionBar. The snackbar helpers show their messages on
 * the window's content view.
 */
package com.dy.aikexue.csdk.base.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dy.aikexue.csdk.R;
import com.dy.aikexue.csdk.util.SnackbarUtil;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 注释：基础Activity
 */
public class BaseActivity extends BaseExamActionActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is only requested when another orientation is set, which avoids a needless
        // call.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This runs inside onCreate before a subclass's own onCreate body, so overrides must not
        // depend on fields the subclass sets later.
        if (isFullscreen()) {
            setFullscreen();
        }
    }

    private void setFullscreen() {
        // Before Lollipop the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //重写了统一在这里设置无状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //默认设置成要求全屏显示，这样如果有虚拟按键的话底部会空一块出来，这里设置为低配置后全屏后没有空白
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor only takes effect once the window draws the system bar backgrounds
            // itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout set through this method gets toolbar setup, so one with a toolBar id is
        // wired up at once.
        findToolbar();
    }

    /**
     * 查找Toolbar
     */
    protected void findToolbar() {
        // Exceptions are logged and ignored; for example, setSupportActionBar throws if the window
        // already has a framework action bar.
        try {
            Toolbar toolBar = findViewById(R.id.toolBar);
            if (toolBar != null) {
                if (isSetSupportActionBar()) {
                    setSupportActionBar(toolBar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                if (toolBar instanceof AKXToolBar) {
                    AKXToolBar t = (AKXToolBar) toolBar;
                    t.setFinish(this);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Subclasses return false to keep the toolbar from becoming the action bar, and so also skip
     * the up button.
     */
    protected boolean isSetSupportActionBar() {
        return true;
    }

    public void showSnackBarShort(String text) {
        SnackbarUtil.showShort(getSnackView(), text);
    }

    public void showSnackBarLong(String text) {
        SnackbarUtil.showLong(getSnackView(), text);
    }

    public void showSnackBarIndefinite(String text) {
        SnackbarUtil.showIndefinite(getSnackView(), text);
    }

    private View getSnackView() {
        // android.R.id.content is the root holding the activity's layout, so snackbars attach
        // there.
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * 子类控制是否有透明状态栏统一在这里控制
     */
    protected boolean isFullscreen() {
        return false;
    }
}
