/*
 * A horizontal scroll view that, on release, snaps to one of three pages, each one screen wide,
 * and logs the scroll offset on every scroll change.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dy.rcp.util.ScreenUtil;

public class SuitHorizonScrollView extends HorizontalScrollView {

    public SuitHorizonScrollView(Context context) {
        super(context);
    }

    public SuitHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuitHorizonScrollView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.e("aaaaa", l + "------" + getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                int scrollX = getScrollX();
                // The snap thresholds sit halfway between pages: on a 1080-pixel screen, a release
                // at 500 goes to 0, at 600 to 1080, and at 1700 to 2160.
                if (scrollX < ScreenUtil.getScreenWidth(getContext())
                        / 2) {
                    smoothScrollTo(0, 0);
                } else if (scrollX >= ScreenUtil.getScreenWidth(getContext()) * 1.5) {
                    smoothScrollTo(ScreenUtil.getScreenWidth(getContext()) * 2, 0);
                } else {
                    smoothScrollTo(ScreenUtil.getScreenWidth(getContext()), 0);
                }
                // The release is consumed here without reaching the superclass, so only the snap
                // runs when the finger lifts.
                result = true;
                break;
            default:
                result = super.onTouchEvent(ev);
                break;
        }
        return result;
    }

}
