package com.aldeza.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.ope.android.action.FetchBind;
import com.aldeza.view.helper.itf.ItfStatusAction;
import com.example.zhlib.R;

/**
 * Base fragment: fills the @BundleBind fields from the arguments, binds the fragment to HandleMsg
 * while it exists, inflates getContentLayoutId() once and calls init() after it, and shows the
 * loading dialog.
 */
public abstract class StatusFragment extends Fragment implements ItfStatusAction {
    private View mContentView;
    private Dialog mLoadingDialog;

    @LayoutRes
    protected abstract int getContentLayoutId();

    /**
     * Runs once, after the content view is inflated.
     */
    protected abstract void init();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FetchBind.bind(this);
        super.onCreate(savedInstanceState);
        HandleMsg.bind(this);
    }

    /**
     * The content view is kept, so a pager that destroys and recreates the fragment's view gets the
     * same view back with its state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(getContentLayoutId(), container, false);
            init();
        } else if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onDestroy() {
        HandleMsg.unbind(this);
        hideLoadingDialog();
        super.onDestroy();
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Finds a view in the content view; null before it is inflated.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mContentView == null ? null : (T) mContentView.findViewById(id);
    }

    public Dialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.aldeza_loading));
            mLoadingDialog = dialog;
        }
        return mLoadingDialog;
    }

    @Override
    public void showLoading() {
        if (getActivity() != null && !getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showContent() {
        hideLoadingDialog();
    }

    @Override
    public void showError() {
        hideLoadingDialog();
    }

    @Override
    public void showNoNet() {
        hideLoadingDialog();
    }

    @Override
    public void showNoData() {
        hideLoadingDialog();
    }
}
