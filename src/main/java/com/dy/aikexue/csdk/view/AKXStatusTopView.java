/*
 * Status view variant that differs from AKXStatusView only in the layout it reports from
 * getStatusGroupViewId, which returns the common_view_status_group_top_layout resource.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dy.aikexue.csdk.R;

public class AKXStatusTopView extends AKXStatusView {

    public AKXStatusTopView(@NonNull Context context) {
        super(context);
    }

    public AKXStatusTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int getStatusGroupViewId() {
        return R.layout.common_view_status_group_top_layout;
    }
}
