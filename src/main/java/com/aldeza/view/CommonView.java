package com.aldeza.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aldeza.view.helper.itf.ItfStatusAction;

/**
 * Holds a screen's content (its children from the layout) and, on top of it, a StatusView that
 * covers it while loading, empty or failed. It starts on the content.
 */
public class CommonView extends FrameLayout implements ItfStatusAction {
    private StatusView mStatusView;

    public CommonView(@NonNull Context context) {
        super(context);
    }

    public CommonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the status view; called once, when a state is first shown.
     */
    protected StatusView getStatusView() {
        return new StatusView(getContext());
    }

    private StatusView status() {
        if (mStatusView == null) {
            mStatusView = getStatusView();
            addView(mStatusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mStatusView.setVisibility(VISIBLE);
        return mStatusView;
    }

    public void showContent() {
        if (mStatusView != null) {
            mStatusView.setVisibility(GONE);
        }
    }

    @Override
    public void showLoading() {
        status().showLoading();
    }

    @Override
    public void showNoData() {
        status().showNoData();
    }

    @Override
    public void showNoNet() {
        status().showNoNet();
    }

    @Override
    public void showError() {
        status().showError();
    }
}
