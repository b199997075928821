/*
 * Swipe-to-refresh container whose spinner is tinted with the common_colorPrimary color, set in
 * the two-argument constructor, which the one-argument form also reaches.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.dy.aikexue.csdk.R;

public class AKXSwipeRefreshLayout extends SwipeRefreshLayout {


    public AKXSwipeRefreshLayout(Context context) {
        this(context,null);
    }

    public AKXSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(getResources().getColor(R.color.common_colorPrimary));
    }
}
