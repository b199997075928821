/*
 * Inflates a layout holding four state pages and keeps at most one of them visible. The
 * constructor inflates getStatusGroupViewId() into this frame, finds the four pages by their ids
 * and shows loading. Every show method goes through show, which hides the other pages. The replace
 * methods put a caller's view into a page's slot, and later show calls act on the new view.
 */
package com.aldeza.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aldeza.view.helper.itf.ItfStatusActionSwitch;
import com.example.zhlib.R;

/**
 * Shows one of four pages: loading, no data, error, no network. The pages are the views of the
 * ids get{Loading,NoData,Error,NoNet}ViewId() in the layout getStatusGroupViewId(); a subclass
 * gives its own layout by overriding these. It starts on the loading page.
 */
public class StatusView extends FrameLayout implements ItfStatusActionSwitch {
    private View mLoadingView;
    private View mNoDataView;
    private View mErrorView;
    private View mNoNetView;

    public StatusView(@NonNull Context context) {
        this(context, null);
    }

    public StatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The constructor calls these overridable getters before a subclass's own fields are set,
        // so overrides should only return fixed resource ids.
        LayoutInflater.from(context).inflate(getStatusGroupViewId(), this, true);
        // findViewById gives null for an id absent from the layout. show skips null pages, but
        // replace needs the page to exist.
        mLoadingView = findViewById(getLoadingViewId());
        mNoDataView = findViewById(getNoDataViewId());
        mErrorView = findViewById(getErrorViewId());
        mNoNetView = findViewById(getNoNetViewId());
        showLoading();
    }

    protected int getStatusGroupViewId() {
        return R.layout.aldeza_view_status_group;
    }

    protected int getLoadingViewId() {
        return R.id.aldeza_loading;
    }

    protected int getNoDataViewId() {
        return R.id.aldeza_no_data;
    }

    protected int getErrorViewId() {
        return R.id.aldeza_error;
    }

    protected int getNoNetViewId() {
        return R.id.aldeza_no_net;
    }

    public View getNoDataView() {
        return mNoDataView;
    }

    public View getErrorView() {
        return mErrorView;
    }

    public View getNoNetView() {
        return mNoNetView;
    }

    @Override
    public void showLoading() {
        show(mLoadingView);
    }

    @Override
    public void showNoData() {
        show(mNoDataView);
    }

    @Override
    public void showNoNet() {
        show(mNoNetView);
    }

    @Override
    public void showError() {
        show(mErrorView);
    }

    private void show(View page) {
        // All four pages are set on each call, so showing one page hides whichever was visible
        // before.
        View[] pages = {mLoadingView, mNoDataView, mErrorView, mNoNetView};
        for (View v : pages) {
            if (v != null) {
                v.setVisibility(v == page ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public void replaceLoadingView(View view) {
        mLoadingView = replace(mLoadingView, view);
    }

    @Override
    public void replaceNoDataView(View view) {
        mNoDataView = replace(mNoDataView, view);
    }

    @Override
    public void replaceNoNetView(View view) {
        mNoNetView = replace(mNoNetView, view);
    }

    @Override
    public void replaceErrorView(View view) {
        mErrorView = replace(mErrorView, view);
    }

    /**
     * Puts view where the old page was, with its layout params and visibility.
     */
    private View replace(View old, View view) {
        // The old page must still be attached: its parent supplies the slot. Removing and then
        // adding at the same index keeps sibling order, so a page at index 2 stays at index 2.
        // Copying its visibility keeps the current state on screen.
        ViewGroup parent = (ViewGroup) old.getParent();
        int index = parent.indexOfChild(old);
        parent.removeViewAt(index);
        view.setVisibility(old.getVisibility());
        parent.addView(view, index, old.getLayoutParams());
        return view;
    }
}
