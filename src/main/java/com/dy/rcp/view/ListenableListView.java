/*
 * ListView that can have touch input switched off and that reports the position each vertical
 * scroll would reach to an optional OnOverScrollListener, flagged by whether it passes the
 * over-scroll bounds.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dy.rcp.listener.OnOverScrollListener;

public class ListenableListView extends ListView {
    public ListenableListView(Context context) {
        super(context);
    }

    public ListenableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fixed over-scroll limit in pixels, given to super.overScrollBy and reported to the listener.
     */
    private final int maxOverY = 20;
    /**
     * Defaults to true; while false, dispatchTouchEvent returns true without passing the event on,
     * so the list neither scrolls nor delivers touches to its rows.
     */
    private boolean isScrollAble = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isScrollAble) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // rtY is the position the scroll would reach; the branches report true only outside
        // [-maxOverScrollY, scrollRangeY + maxOverScrollY], false for any other non-zero position,
        // and nothing at exactly 0.
        int rtY = scrollY + deltaY;
        final int top = -maxOverScrollY;
        final int bottom = maxOverScrollY + scrollRangeY;
        if (rtY > bottom) {
            if (onOverScrollListener != null) {
                onOverScrollListener.onBottomOver(true, rtY, maxOverY);
            }
        } else if (rtY < top) {
            if (onOverScrollListener != null) {
                onOverScrollListener.onTopOver(true, rtY, maxOverY);
            }
        } else if (rtY < 0) {
            if (onOverScrollListener != null) {
                onOverScrollListener.onTopOver(false, rtY, maxOverY);
            }
        } else if (rtY > 0) {
            if (onOverScrollListener != null) {
                onOverScrollListener.onBottomOver(false, rtY, maxOverY);
            }
        }
        // Passes maxOverY rather than the maxOverScrollY argument, so the over-scroll applied is
        // capped at 20 whatever limit the caller supplied.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverY, isTouchEvent);
    }

    /**
     * Optional; every callback site checks for null, so leaving it unset only silences the
     * reports.
     */
    private OnOverScrollListener onOverScrollListener;

    public void setOnOverScrollListener(OnOverScrollListener onOverScrollListener) {
        this.onOverScrollListener = onOverScrollListener;
    }


    public void setIsScrollAble(boolean isScrollAble)
    {
        this.isScrollAble = isScrollAble;
    }
}
