/*
 * CommonView subclass that changes only the status view: getStatusView supplies an AKXStatusView
 * built on this view's context.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.aldeza.view.CommonView;
import com.aldeza.view.StatusView;

public class AKXCommonView extends CommonView {

    public AKXCommonView(@NonNull Context context) {
        super(context);
    }

    public AKXCommonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a new instance on each call.
     */
    @Override
    protected StatusView getStatusView() {
        return new AKXStatusView(getContext());
    }
}
