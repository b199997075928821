/*
 * WebView whose touch input can be switched off. It forwards every over-scroll request to an
 * OnListenableScrollListener as a proposed position and a current position, and caps vertical
 * over-scroll at a fixed distance.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dy.rcp.listener.OnListenableScrollListener;

public class ListenableWebView extends WebView {
    public ListenableWebView(Context context) {
        super(context);
        init();
    }

    public ListenableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListenableWebView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Set true by init from every constructor; false makes dispatchTouchEvent consume events
     * without handing them to the WebView.
     */
    private boolean isScrollAble;
    private void init() {
        isScrollAble = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isScrollAble) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private OnListenableScrollListener onListenableScrollListener;

    public void setOnListenableScrollListener(OnListenableScrollListener scrollInterface) {
        this.onListenableScrollListener = scrollInterface;
    }

    /**
     * Vertical over-scroll limit given to super.overScrollBy in place of the caller's
     * maxOverScrollY.
     */
    private final int maxMoveOverScrollY = 10;

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (onListenableScrollListener != null) {
            // First pair is the unclamped target, second the current position. For example,
            // scrollY 40 with deltaY -60 reports -20 and then 40, before the framework clamps the
            // move.
            onListenableScrollListener.onListenableScroll(scrollX + deltaX, scrollY + deltaY, scrollX, scrollY);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxMoveOverScrollY, isTouchEvent);
    }


    public void setIsScrollAble(boolean isScrollAble)
    {
        this.isScrollAble = isScrollAble;
    }

}
