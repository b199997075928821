package com.aldeza.view.helper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.aldeza.view.helper.holder.CommonHolder;

/**
 * An adapter whose rows are inflated from getLayoutId(viewType). A DataSwipeRecyclerView hands it
 * each reply T: refresh for the first page, next for the later ones, call for every one.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonHolder> {
    private final Context mContext;

    public CommonAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    public int getColor(int resId) {
        return mContext.getResources().getColor(resId);
    }

    public abstract int getLayoutId(int itemType);

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
    }

    public void refresh(T data) {
    }

    public void next(T data) {
    }

    public void call(T data) {
    }

    /**
     * The path of the row list in a reply, e.g. "data/list"; null when the adapter reads the reply
     * itself.
     */
    public String getItemDataPath() {
        return null;
    }
}
