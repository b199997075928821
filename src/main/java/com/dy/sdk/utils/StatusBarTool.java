package com.dy.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dy.sdk.R;
import com.dy.sso.util.SpUtil;

/**
 * The status bar and title bar colours: blue when the app runs as a teacher's, green otherwise.
 */
public class StatusBarTool {

    public static boolean isLoginByTeacher(Context context) {
        return SpUtil.isLoginByTeacher(context);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Makes the status bar translucent and lays a view of its height and the given colour under it; the content
     * keeps below it. Returns that view, so that the caller can recolour it.
     */
    public static View setColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View bar = new View(activity);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        bar.setBackgroundColor(color);
        decor.addView(bar);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
        return bar;
    }

    /** Lets the content run under the status bar: the bar's own view, if any, turns transparent. */
    public static void setTranslucent(Activity activity, View statusBarView) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /** Colours a title bar by the role. */
    public static void setTitleColor(View titleView, Context context) {
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(
                    isLoginByTeacher(context) ? R.color.color_blue_topBar : R.color.color_green_topBar));
        }
    }
}
