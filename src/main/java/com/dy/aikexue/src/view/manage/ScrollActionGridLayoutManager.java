/*
 * Adds a switch to a GridLayoutManager that turns scrolling off without changing the layout. While
 * the flag is false, both canScroll checks report false, and while it is true they defer to the
 * normal grid behaviour.
 */
package com.dy.aikexue.src.view.manage;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class ScrollActionGridLayoutManager extends GridLayoutManager{

    /**
     * Starts as true, so the manager scrolls like a plain GridLayoutManager until
     * setIsScroll(false) is called.
     */
    private boolean mIsScroll = true;

    public ScrollActionGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ScrollActionGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public ScrollActionGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置是否可以滑动
     * @param isScroll
     */
    public void setIsScroll(boolean isScroll){
        mIsScroll = isScroll;
    }


    @Override
    public boolean canScrollHorizontally() {
        if (mIsScroll){
            // Defers to the parent, so only the axis set by the orientation can scroll.
            return super.canScrollHorizontally();
        }else {
            return false;
        }
    }

    @Override
    public boolean canScrollVertically() {
        if (mIsScroll){
            return super.canScrollVertically();
        }else {
            return false;
        }
    }
}
