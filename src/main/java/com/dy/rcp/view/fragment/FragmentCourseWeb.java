/*
 * Hosts a web view created in code, loads a fixed page with JavaScript and app cache enabled, and
 * turns the view's scroll reports into top and bottom callbacks on an OnScrollContentListener. A
 * parent switches scrolling on or off through onScrollAbleChanged, and the web view is torn down
 * in onDestroy.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dy.rcp.listener.OnListenableScrollAbleListener;
import com.dy.rcp.listener.OnListenableScrollListener;
import com.dy.rcp.listener.OnScrollContentListener;
import com.dy.rcp.view.ListenableWebView;
import com.dy.rcpsdk.R;

public class FragmentCourseWeb extends Fragment implements OnListenableScrollListener, OnListenableScrollAbleListener {
    private FrameLayout framelayout;
    private ListenableWebView webProfile;
    // 是否第一次 置标志位是true，不响应滚动监听事件
    private boolean isFirstToTop;
    private OnScrollContentListener onScrollContentListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_course_web, null);

        framelayout = (FrameLayout) view.findViewById(R.id.framelayout);
        webProfile = new ListenableWebView(getActivity());
        framelayout.addView(webProfile);

        // 设置WebView属性，能够执行Javascript脚本
        webProfile.getSettings().setJavaScriptEnabled(true);
        webProfile.getSettings().setAppCacheEnabled(true);
        // The app cache is kept in a "webViewCache" folder under the activity's cache directory.
        String cacheDirPath = getActivity().getCacheDir().getAbsolutePath() + "/webViewCache";
        webProfile.getSettings().setAppCachePath(cacheDirPath);
        // 加载需要显示的网页
        webProfile.loadUrl("http://m.vip.com/brand-578415-0-0-0-1-0-1-20.html");
        webProfile.setOnListenableScrollListener(this);
        isFirstToTop = false;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is created in code and added to the frame layout, so it is detached,
        // released and destroyed here when the fragment is destroyed.
        webProfile.removeAllViews();
        webProfile.freeMemory();
        framelayout.removeView(webProfile);
        webProfile.destroy();
        webProfile = null;
    }

    @Override
    @SuppressLint("NewApi")
    public void onListenableScroll(int l, int t, int oldl, int oldt) {
        Log.e("onListenableScroll", l + "*****" + t + "*****" + oldl + "*****" + oldt);
        // A top offset below -1, such as -5, reports the bottom unless isFirstToTop is set, in
        // which case the flag is used up once instead. Any offset of -1 or more, such as 0,
        // reports the top and clears the flag.
        if (t < -1) {
            if (isFirstToTop) {
                isFirstToTop = false;
            } else {
                if (onScrollContentListener != null) {
                    onScrollContentListener.onScrollContentBottom();
                }
            }
        } else {
            if (onScrollContentListener != null) {
                onScrollContentListener.onScrollContentTop();
            }
            isFirstToTop = false;
        }
    }

    /**
     * May be null; scroll callbacks check for a listener before calling it.
     */
    public void setOnScrollContentListener(OnScrollContentListener onScrollContentListener) {
        this.onScrollContentListener = onScrollContentListener;
    }

    @Override
    public void onScrollAbleChanged(boolean isScrollAble) {
        // Skipped after onDestroy, which sets the web view to null.
        if (webProfile != null) {
            webProfile.setIsScrollAble(isScrollAble);
            // Sends the view a synthetic ACTION_UP at (0,0) right after the scroll flag changes.
            webProfile.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }
}
