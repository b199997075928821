/*
 * A pull-to-refresh list that measures itself with an effectively unbounded height and reports
 * every vertical scroll offset to an optional listener. It can swallow all touches while isTouch
 * is false, and it records the raw screen position of the last touch it handled.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dy.pull2refresh.view.Pull2RefreshListView;

public class ScrollListView extends Pull2RefreshListView {

    private int firstPoint;
    OnScollFirst onScollFirst;

    public interface OnScollFirst {
        void onScoollBotton();

        void onScoll(int point);
    }

    public boolean isTouch = true;

    public ScrollListView(Context pContext) {
        super(pContext);
    }

    public ScrollListView(Context context, AttributeSet as) {
        super(context, as);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the height spec with an AT_MOST limit of Integer.MAX_VALUE >> 2, which still
        // fits in a MeasureSpec's size bits, so the parent's height does not limit measurement.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScollFirst != null)
            onScollFirst.onScoll(t);
        if (getChildCount() == 0)
            return;
        View childView = getChildAt(0);
        // The bottom callback fires only when t exactly equals the first child's measured height
        // minus this view's height.
        if (t == childView.getMeasuredHeight() - getMeasuredHeight() && onScollFirst != null) {
            onScollFirst.onScoollBotton();
        }
    }

    public int getFirstPoint() {
        return firstPoint;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While isTouch is false, every event is reported as handled but none reaches the list, so
        // it doesn't scroll and the touches go nowhere else.
        return isTouch ? super.dispatchTouchEvent(ev) : true;
    }

    int moveX;
    int moveY;

    public int getMoveX() {
        return moveX;
    }

    public int getMoveY() {
        return moveY;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // 获得当前手指位置坐标
        moveX = (int) ev.getRawX();

        moveY = (int) ev.getRawY();

        return super.onTouchEvent(ev);
    }

    public void setOnScollFirst(OnScollFirst onScollFirst) {
        this.onScollFirst = onScollFirst;
    }
}
