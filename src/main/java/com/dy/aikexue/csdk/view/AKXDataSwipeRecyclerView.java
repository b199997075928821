/*
 * DataSwipeRecyclerView set up at construction with the accent color for its refresh icon and an
 * AKXStatusView as its status view; the one-argument constructor delegates to the two-argument
 * one, so both get this setup.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aldeza.view.DataSwipeRecyclerView;
import com.aldeza.view.StatusView;
import com.dy.aikexue.csdk.R;

/**
 * 带有下拉刷新的RecyclerView
 */
public class AKXDataSwipeRecyclerView extends DataSwipeRecyclerView {
    public AKXDataSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public AKXDataSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //刷新图标的颜色
        setRefreshIconColor(getResources().getColor(R.color.common_colorAccent));
        //自定义占位图
        StatusView statusView = new AKXStatusView(getContext());
        setStatusView(statusView);
    }
}
