/*
 * Base activity that ties each screen to a CollectActionActivityHelper: the helper is built in
 * onCreate from an action key (the class's simple name unless overridden) and a host from
 * CConfigUtil. It then gets pause, resume, finish and destroy calls before the framework versions
 * run. As the helper's Timer, onTime runs the handleAction hook and then updateCurrentAction. The
 * class also binds FetchBind, HandleMsg and WinterBind, wraps single-permission requests with
 * passPermission/refusePermission hooks, and tints the status bar on every start by login role.
 */
package com.dy.sdk.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.ope.android.action.FetchBind;
import com.aldeza.obs.ope.android.action.WinterBind;
import com.dy.sdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CollectActionActivityHelper;
import com.dy.sdk.utils.StatusBarTool;

import org.cny.awf.base.BaseAty;

public class CollectActionActivity extends BaseAty implements CollectActionActivityHelper.Timer {
    protected final String TAG = this.getClass().getSimpleName();
    public static final String KEY_CID = "cId";
    public static final String KEY_EID = "eId";
    public static final String KEY_AID = "aId";
    public static final String KEY_TID = "tId";

    /**
     * Request code of the latest requestPermission call; results carrying any other code are
     * ignored.
     */
    private int permissionRequestCode;
    public CollectActionActivityHelper mHelper;

    protected String getActionKey() {
        return getClass().getSimpleName();
    }

    protected String getActionHost() {
        return CConfigUtil.getRcpHost();
    }

    public void saveAction(String target, String to) {
        mHelper.saveAction(target, to);
    }

    public void saveAction(String target, String to, long duration) {
        mHelper.saveAction(target, to, duration);
    }

    public void saveAction(String methodKey, String target, String to) {
        mHelper.saveAction(methodKey, target, to);
    }

    public void saveAction(String methodKey, String target, String to, long duration) {
        mHelper.saveAction(methodKey, target, to, duration);
    }

    protected void updateCurrentAction() {
        mHelper.updateCurrentAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, and subclasses call super first, so overrides of
        // getActionKey and getActionHost run before a subclass's own onCreate body and must not
        // rely on fields it sets.
        mHelper = new CollectActionActivityHelper(this, this, getActionKey(),getActionHost());
        mHelper.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        FetchBind.bind(this);
        // Bound here and unbound in onDestroy; keep the two paired.
        HandleMsg.bind(CollectActionActivity.this);

    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Bound after the layout is inflated so its views exist when binding runs.
        WinterBind.bind(this);
    }

    public void requestPermission(String permission, int requestCode) {
        this.permissionRequestCode = requestCode;

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, the user is not prompted again; refusePermission
            // is called straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                refusePermission();
            } else {
                ActivityCompat.requestPermissions(
                        this, new String[]{permission}, requestCode);
            }
        } else {
            passPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionRequestCode == requestCode) {
            // Only the first entry is checked, because requestPermission asks for a single
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                passPermission();
            } else {
                refusePermission();
            }
        }
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void passPermission() {
    }

    public void refusePermission() {
    }

    protected View statusBarView;

    @Override
    public void onStart() {
        super.onStart();
        setStatusBar();
    }

    protected void setStatusBar() {
        if (StatusBarTool.isLoginByTeacher(this))
            setStatusBar(getResources().getColor(R.color.color_blue_topBar));
        else setStatusBar(getResources().getColor(R.color.color_green_topBar));
    }

    protected void setStatusTranslucent() {
        StatusBarTool.setTranslucent(this, statusBarView);
    }

    protected void setStatusBar(int color) {
        // The first call creates the coloured view through StatusBarTool; later calls only
        // recolour it, so onStart can run repeatedly without adding views.
        if (statusBarView == null) {
            statusBarView = StatusBarTool.setColor(this, color);
        } else {
            statusBarView.setBackgroundColor(color);
        }
    }


    @Override
    protected void onPause() {
        mHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mHelper.onResume();
        super.onResume();
    }

    @Override
    public void finish() {
        mHelper.finish();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        mHelper.onDestroy();
        HandleMsg.unbind(CollectActionActivity.this);
        super.onDestroy();
    }

    public void handleAction() {
    }

    @Override
    public void onTime() {
        handleAction();
        updateCurrentAction();
    }

    public CollectActionActivityHelper getCollectActionHelper() {
        return mHelper;
    }


}
