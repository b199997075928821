/*
 * Expandable list that can be made to swallow all touch input through the public isTouch flag. It
 * remembers the raw screen position of the last touch it handled itself. Whenever it scrolls, it
 * reports the Y offset of its first child to an optional listener. Scroll reports flow from
 * onScrollChanged into firstPoint and then to the OnScollFirst callback, so a caller can later
 * read the same value through getFirstPoint.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.dy.rcp.activity.NewlyCourseDetailActivity;

public class CExpandableList extends ExpandableListView implements NewlyCourseDetailActivity.CZ {

    /**
     * When false, dispatchTouchEvent returns true without dispatching, so neither this list nor
     * its rows see any touch event.
     */
    public boolean isTouch = true;
    int moveX;
    int moveY;

    private int firstPoint;
    OnScollFirst onScollFirst;

    public CExpandableList(Context context) {
        super(context);
        init();
    }

    public CExpandableList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this; it drops the default expand/collapse arrow on groups and hides
     * the vertical scroll bar.
     */
    public void init() {
        setGroupIndicator(null);
        setVerticalScrollBarEnabled(false);
    }

    public boolean getIsTouch() {
        return false;
    }

    public void setListTouch(boolean isTouch) {
    }

    public void serLoad() {
    }

    public interface OnScollFirst {
        public void onScoll(int y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() != 0) {
            View view = this.getChildAt(0);
            // getChildAt(0) is the first attached row, so this is its top edge relative to the
            // list, e.g. -40 once that row has moved 40 px above the top.
            firstPoint = (int) view.getY();
            if (onScollFirst != null) {
                onScollFirst.onScoll(firstPoint);
            }
        }
    }

    public int getFirstPoint() {
        return firstPoint;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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
        // Raw coordinates are screen-based, not relative to this view, and the cast drops
        // fractions.
        moveX = (int) ev.getRawX();
        moveY = (int) ev.getRawY();
        return super.onTouchEvent(ev);
    }

    public void setOnScollFirst(OnScollFirst onScollFirst) {
        this.onScollFirst = onScollFirst;
    }

}
