/*
 * AppBarLayout whose background is set to the primary theme color from resources at construction;
 * the one-argument constructor passes through the two-argument one.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

import com.dy.aikexue.csdk.R;

/**
 * 使用主题色背景的AppBarLayout
 */
public class AKXAppbarLayout extends AppBarLayout {

    public AKXAppbarLayout(Context context) {
        this(context, null);
    }

    public AKXAppbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.common_colorPrimary));
    }
}
