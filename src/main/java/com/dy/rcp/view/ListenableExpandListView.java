/*
 * Wraps an ExpandableListView so touch input can be switched off and vertical over-scroll is
 * reported to an optional listener. overScrollBy computes the position a scroll would reach, sorts
 * it against the list's over-scroll bounds, and calls onTopOver or onBottomOver before the
 * framework performs the scroll.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.dy.rcp.listener.OnOverScrollListener;

public class ListenableExpandListView extends ExpandableListView {

    /**
     * Over-scroll limit given to the framework in place of the incoming one, and passed to the
     * listener as its third argument.
     */
    private final int maxOverY = 20;
    private OnOverScrollListener onOverScrollListener;
	/**
	 * Set true by init from every constructor; false makes dispatchTouchEvent swallow all touch
	 * events.
	 */
	private boolean isScrollAble;	

    public ListenableExpandListView(Context context) {
        super(context);
        init();
    }

    public ListenableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListenableExpandListView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
    	isScrollAble = true;
    }

    public void setOnOverScrollListener(OnOverScrollListener onOverScrollListener) {
        this.onOverScrollListener = onOverScrollListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disabled, every event is claimed without reaching the list; the caller's direct
        // onTouchEvent(ACTION_UP) still ends a gesture in progress.
        if (!isScrollAble) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Example with maxOverScrollY 20 and scrollRangeY 500: rtY -30 is below top -20, giving
        // onTopOver(true, -30, 20); rtY -10 gives onTopOver(false, ...); rtY 100 gives
        // onBottomOver(false, ...); rtY 530 passes bottom 520, giving onBottomOver(true, ...); rtY
        // 0 reports nothing.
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
        // The framework gets maxOverY instead of maxOverScrollY, so it applies the fixed 20 while
        // the tests above used the incoming limit.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverY, isTouchEvent);
    }
    
    public void setIsScrollAble(boolean isScrollAble)
    {
    	this.isScrollAble = isScrollAble;
    }

}
