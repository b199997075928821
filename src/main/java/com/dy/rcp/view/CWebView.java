/*
 * WebView that forwards every vertical scroll offset to an optional OnScollFirst listener. It also
 * calls that listener when the page reaches its bottom, using computeVerticalScrollRange as the
 * content height. Setting the public isTouch to false makes dispatchTouchEvent consume every touch
 * without handing it to the page. onTouchEvent stores the raw screen coordinates of the touches it
 * does receive.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CWebView extends WebView {

    public boolean isTouch = true;
    int moveX;
    int moveY;
    private int firstPoint;
    OnScollFirst onScollFirst;


    public CWebView(Context context) {
        super(context);
    }

    public CWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScollFirst != null) {
            onScollFirst.onScoll(t);
        }

        // The bottom test compares t with the page's scroll range minus this view's height, e.g.
        // 1500 - 600 = 900, and needs exact equality.
        if (t == (computeVerticalScrollRange() - getMeasuredHeight())) {
            if (onScollFirst != null) {
                onScollFirst.onScoollBotton();
            }
        }
    }

    public int getFirstPoint() {
        return firstPoint;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Calling super only while isTouch is true is what lets the page scroll and respond to
        // taps; false blocks all touch interaction with it.
        if (isTouch) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    public int getMoveX() {
        return moveX;
    }

    public int getMoveY() {
        return moveY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // These screen coordinates are read through getMoveX and getMoveY; they keep the last
        // value while isTouch is false, since blocked events never reach this method.
        moveX = (int) ev.getRawX();
        moveY = (int) ev.getRawY();
        return super.onTouchEvent(ev);
    }


    public void setOnScollFirst(OnScollFirst onScollFirst) {
        this.onScollFirst = onScollFirst;
    }

    public interface OnScollFirst {
        public void onScoll(int y);

        public void onScoollBotton();
    }


}
