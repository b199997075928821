/*
 * FetchBind fills fields before super.onCreate runs, and HandleMsg.bind follows it; onDestroy
 * undoes the binding and dismisses the loading dialog before super.onDestroy. All four status
 * methods share one pattern: hide the loading dialog, then forward to the CommonView if
 * setCommonView gave one. The permission helpers wrap ContextCompat and ActivityCompat calls.
 */
package com.aldeza.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.ope.android.action.FetchBind;
import com.aldeza.view.CommonView;
import com.aldeza.view.helper.itf.ItfStatusAction;
import com.example.zhlib.R;

/**
 * Base activity: fills the @BundleBind fields from the Intent, binds the activity to HandleMsg
 * while it exists, and shows the loading dialog and the states of the CommonView it is given.
 */
public class StatusActivity extends AppCompatActivity implements ItfStatusAction {
    private Dialog mLoadingDialog;
    private CommonView mCommonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FetchBind.bind(this);
        super.onCreate(savedInstanceState);
        HandleMsg.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinding here stops HandleMsg from delivering marks to a destroyed activity.
        HandleMsg.unbind(this);
        hideLoadingDialog();
        super.onDestroy();
    }

    /**
     * The view whose content showContent, showError, showNoNet and showNoData switch.
     */
    public void setCommonView(CommonView commonView) {
        mCommonView = commonView;
    }

    public Dialog getLoadingDialog() {
        // The dialog is made on first use and then kept, so every showLoading reuses the same
        // ProgressDialog with the loading string.
        if (mLoadingDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.aldeza_loading));
            mLoadingDialog = dialog;
        }
        return mLoadingDialog;
    }

    @Override
    public void showLoading() {
        // The isShowing check makes repeated calls harmless instead of showing the dialog again.
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        }
    }

    public void hideLoadingDialog() {
        // Reading the field rather than calling getLoadingDialog means hiding before any load
        // creates no dialog.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showContent() {
        hideLoadingDialog();
        // Without a CommonView the status calls only hide the dialog.
        if (mCommonView != null) {
            mCommonView.showContent();
        }
    }

    @Override
    public void showError() {
        hideLoadingDialog();
        if (mCommonView != null) {
            mCommonView.showError();
        }
    }

    @Override
    public void showNoNet() {
        hideLoadingDialog();
        if (mCommonView != null) {
            mCommonView.showNoNet();
        }
    }

    @Override
    public void showNoData() {
        hideLoadingDialog();
        if (mCommonView != null) {
            mCommonView.showNoData();
        }
    }

    /**
     * True when every permission is granted.
     */
    public boolean checkPermissions(String[] permissions) {
        for (String p : permissions) {
            // Returns at the first permission not granted; an empty array returns true.
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(String[] permissions, int requestCode) {
        // The system answers in onRequestPermissionsResult with this requestCode; its grantResults
        // can go to verifyPermissions.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * True when the request's results grant every permission; an empty result (a cancelled
     * request) grants none.
     */
    public boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        // One denied entry, e.g. {GRANTED, DENIED}, makes the whole result false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
