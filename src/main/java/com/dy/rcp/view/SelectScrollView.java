/*
 * Builds a horizontal strip of adapter-supplied items, each a fixed fraction of the view width,
 * and styles as selected the item whose left edge has passed a point half an item in from the
 * left. The first size change fixes the item width and that point. Every size change or
 * setRowCount call rebuilds the strip from the adapter, and each scroll change calls the adapter's
 * select and unselect hooks.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 自定义横向滑动列表，中间高亮，两侧暗淡
 */
public class SelectScrollView extends HorizontalScrollView {
    private boolean isFirst = true;
    SelectScrollAdapter adapter;
    private Context context;
    private int windowsHeight, windowsWidth;
    private LinearLayout linear;
    private int childWidth, point;// 宽度
    private int rowCount = 3;

    public SelectScrollView(Context context) {
        super(context);
        init(context);
    }

    public SelectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setAdapter(SelectScrollAdapter adapter) {
        this.adapter = adapter;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isFirst) {
            // Item width and the selection point are set only on the first size change; with a
            // width of 900 and rowCount 3, each item is 300 wide and point is 150.
            windowsHeight = h;
            windowsWidth = w;
            childWidth = w / rowCount;
            isFirst = false;
            point = childWidth / 2;
        }
        // setAdapter doesn't build the strip; it appears on the next size change or setRowCount
        // call.
        addContentView();
    }

    private void addContentView() {
        if (adapter != null) {
            int count = adapter.getCount();
            linear = new LinearLayout(context);
            int width = childWidth * (count);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams par = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            linear.setLayoutParams(par);
            // The scroll view holds one child, so a strip built earlier gives way to this one.
            removeAllViews();
            addView(linear);
            for (int i = 0; i < count; i++) {
                // Every position is requested from the adapter again on each rebuild, and each
                // view is given one item width.
                View view = adapter.getView(i);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(childWidth, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(p);
                linear.addView(view);
            }
            // 添加两个空元素

            for (int i = 0; i < 2; i++) {
                LinearLayout view = new LinearLayout(context);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(childWidth, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(p);
                linear.addView(view);
            }
        }
    }

    private void init(Context context) {
        this.context = context;
        setHorizontalScrollBarEnabled(false);
    }

    public void setRowCount(int count) {
        rowCount = count;
        // childWidth is not recomputed after the first size change, so a new rowCount changes item
        // widths only if it is set before layout.
        if (!isFirst) {
            removeViewAt(0);
        }
        addContentView();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        /**
         * 如果当前视图中心点滑动到某个节点位置，包括左点和右点，则会调用恢复方法
         */
        for (int i = 0; i < linear.getChildCount() - 2; i++) {
            View view = linear.getChildAt(i);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            if (x <= point && point >= 0) {
                adapter.selectStyle(view);
                if (i > 0) {
                    adapter.unSelectStyle(linear.getChildAt(i - 1));
                }
                if (i < linear.getChildCount() - 3) {
                    adapter.unSelectStyle(linear.getChildAt(i + 1));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }


    /**
     * 自定义横向滑动列表适配器
     */
    public interface SelectScrollAdapter {
        int getCount();

        View getView(int position);

        /**
         * Receives the item view to highlight; unSelectStyle reaches only the immediate neighbours
         * of a selected item, so items further away keep their last style.
         */
        void selectStyle(View view);

        void unSelectStyle(View view);
    }


}
