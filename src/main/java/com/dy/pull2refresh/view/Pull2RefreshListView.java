/*
 * Adds pull-to-refresh and load-more to a ListView with a header shown while refreshing and a
 * footer whose text switches between its idle and loading labels. A refresh starts when a touch
 * that began with the first item visible is released more than 120 px lower; a load starts from a
 * footer tap or, when autoLoadMore is on, when the last row scrolls into view. The refreshing and
 * loading flags stop each from starting twice, and a load from starting during a refresh, until
 * the owner calls the matching complete method.
 */
package com.dy.pull2refresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more: pulling down from the top (when refreshing is on) asks for a
 * refresh, reaching the end (when loading more is on: automatically, or by tapping the footer) asks for more.
 * The owner ends each with onRefreshComplete / onLoadMoreComplete.
 */
public class Pull2RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadListener;
    private boolean canRefresh = true;
    private boolean canLoadMore;
    private boolean autoLoadMore = true;
    private boolean moveToFirstItemAfterRefresh;
    private boolean hideLoadMore;
    private boolean refreshing;
    private boolean loading;
    /**
     * Y of the ACTION_DOWN when it began with the first item visible, or -1 when no pull can
     * start.
     */
    private float downY = -1;
    private TextView header;
    private TextView footer;

    public Pull2RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public Pull2RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        header = text(context, "正在刷新...");
        footer = text(context, "点击加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                loadMore();
            }
        });
        // Added as not selectable and hidden; it becomes visible only while a refresh runs.
        addHeaderView(header, null, false);
        header.setVisibility(GONE);
        super.setOnScrollListener(this);
    }

    private static TextView text(Context context, String s) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 24, 0, 24);
        return t;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        onRefreshListener = l;
    }

    public void setOnLoadListener(OnLoadMoreListener l) {
        onLoadListener = l;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // The footer is added only when no footer exists and it is not hidden, so repeated calls
        // never add it twice; turning loading off removes it.
        if (canLoadMore && getFooterViewsCount() == 0 && !hideLoadMore) {
            addFooterView(footer, null, false);
        } else if (!canLoadMore && getFooterViewsCount() > 0) {
            removeFooterView(footer);
        }
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setMoveToFirstItemAfterRefresh(boolean move) {
        moveToFirstItemAfterRefresh = move;
    }

    /** Whether a layout change starts a refresh; refreshes here come only from the user or the owner. */
    public void setDoRefreshOnUIChanged(boolean doRefresh) {
    }

    public void setHideLoadMore(boolean hide) {
        hideLoadMore = hide;
        footer.setVisibility(hide ? GONE : VISIBLE);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        if (moveToFirstItemAfterRefresh) {
            // Scrolls back to position 0, which is the header row.
            setSelection(0);
        }
    }

    public void onLoadMoreComplete() {
        loading = false;
        footer.setText("点击加载更多");
    }

    private void loadMore() {
        // Ignored while a load or refresh runs, when loading is off, or with no listener; the
        // footer shows its loading text until onLoadMoreComplete.
        if (canLoadMore && !loading && !refreshing && onLoadListener != null) {
            loading = true;
            footer.setText("正在加载...");
            onLoadListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at y=50 with the first item visible, up at y=200; 200 - 50 = 150 >
                // 120, so a refresh starts.
                if (downY >= 0 && ev.getY() - downY > 120 && canRefresh && !refreshing && onRefreshListener != null) {
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    onRefreshListener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event always goes on to ListView, so pulls still scroll the list.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // total counts header and footer rows, so the list needs at least one data row: with one
        // header, one footer and no items, total is 2 and nothing loads.
        if (autoLoadMore && total > getHeaderViewsCount() + getFooterViewsCount() && first + visible >= total) {
            loadMore();
        }
    }
}
