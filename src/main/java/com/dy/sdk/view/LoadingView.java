/*
 * Puts a spinner and a fixed loading text side by side, centred in the layout, with nothing to set
 * at run time.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shown while a page loads: a spinner and "加载中".
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        TextView t = new TextView(context);
        t.setText("加载中...");
        addView(t);
    }
}
