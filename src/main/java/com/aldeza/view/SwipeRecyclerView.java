/*
 * Puts a RecyclerView inside a SwipeRefreshLayout, with a StatusView laid on top, all filling this
 * frame. The caller's adapter is wrapped by FooterAdapter, which adds one footer row, and binding
 * that row is what calls onLoadMore. mLoadingMore blocks further calls until complete() runs.
 * mLoadMoreEnable, mNoMore and mMoreText decide the footer text, and updateFooter rebinds the
 * footer after any of them changes. The status view is shown only while the inner adapter has no
 * rows; updateStatus rechecks this on setAdapter, setStatusView and the inner adapter's count
 * changes.
 */
package com.aldeza.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.zhlib.R;

/**
 * A RecyclerView in a SwipeRefreshLayout, with a footer row that asks for more rows when it comes
 * into view (until onNoMore or while load more is off it shows the "more" text instead), and a
 * StatusView laid over the list while the list has no rows.
 */
public class SwipeRecyclerView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefreshing();
    }

    public interface OnLoadListener {
        void onLoadMore();
    }

    /**
     * Used as the footer's view type, so the inner adapter must never return Integer.MIN_VALUE as
     * one of its own types.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final SwipeRefreshLayout mRefreshLayout;
    private final RecyclerView mRecyclerView;
    private StatusView mStatusView;
    private RecyclerView.Adapter mAdapter;
    private FooterAdapter mFooterAdapter;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadListener mOnLoadListener;
    /**
     * While load more is off, or once mNoMore is set, the footer shows mMoreText and never asks
     * for rows.
     */
    private boolean mLoadMoreEnable = true;
    /**
     * Set when a load more is posted and cleared only by complete(), so repeated footer binds
     * during one load ask only once.
     */
    private boolean mLoadingMore;
    private boolean mNoMore;
    private String mMoreText;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMoreText = context.getString(R.string.aldeza_no_more);
        mRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh clears the no-more state before the listener runs, so later
                // footer binds can ask for pages again.
                mNoMore = false;
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefreshing();
                }
            }
        });
        // Added after the refresh layout, so it is drawn above the list.
        setStatusView(new StatusView(context));
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    /**
     * The footer reads the layout manager when its view is created. A StaggeredGridLayoutManager
     * set after that gives the existing footer no full span.
     */
    public void setLayoutManage(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        // Each call makes a new FooterAdapter and registers a new observer on the given adapter.
        // The status view is then set at once from its current row count.
        mFooterAdapter = new FooterAdapter(adapter);
        mRecyclerView.setAdapter(mFooterAdapter);
        updateStatus();
    }

    /**
     * The view shown over the list while it has no rows; it starts on its loading page.
     */
    public void setStatusView(StatusView statusView) {
        // The previous status view is removed so only one covers the list. The new one is added
        // last, on top.
        if (mStatusView != null) {
            removeView(mStatusView);
        }
        mStatusView = statusView;
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateStatus();
    }

    protected StatusView getStatusView() {
        return mStatusView;
    }

    public void setRefreshIconColor(int color) {
        mRefreshLayout.setColorSchemeColors(color);
    }

    public void setRefreshEnable(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        updateFooter();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    /**
     * The footer text shown when no more rows are asked for.
     */
    public void setMoreText(String text) {
        mMoreText = text;
        updateFooter();
    }

    /**
     * Stops asking for more rows and shows text in the footer, until the next pull to refresh.
     */
    public void onNoMore(String text) {
        mMoreText = text;
        setNoMore(true);
    }

    protected void setNoMore(boolean noMore) {
        mNoMore = noMore;
        updateFooter();
    }

    public boolean isRefreshing() {
        return mRefreshLayout.isRefreshing();
    }

    /**
     * Ends the refresh or load in progress.
     */
    public void complete() {
        // Stops the spinner and clears mLoadingMore. The footer rebind that follows is where a
        // further load can start.
        mRefreshLayout.setRefreshing(false);
        mLoadingMore = false;
        updateFooter();
    }

    private void updateStatus() {
        if (mStatusView != null) {
            // Visible with no adapter or no rows, for example after a refresh that returned an
            // empty list. Hidden as soon as one row exists.
            mStatusView.setVisibility(mAdapter == null || mAdapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    /**
     * Binds the footer again, after the current layout pass.
     */
    private void updateFooter() {
        // Captured now so the posted runnable notifies the adapter of this moment, even if
        // setAdapter swaps in another before it runs.
        final FooterAdapter adapter = mFooterAdapter;
        if (adapter != null) {
            // Posted because RecyclerView rejects adapter notifications made while it is computing
            // a layout, which a bind may be part of.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The footer is always the last row: with five inner rows it sits at index 5.
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }
            });
        }
    }

    private void bindFooter(TextView footer) {
        boolean loadMore = mLoadMoreEnable && !mNoMore && mOnLoadListener != null;
        footer.setText(loadMore ? getContext().getString(R.string.aldeza_load_more) : mMoreText);
        // Not while a load or a refresh is running, and not on an empty list, so the first page is
        // never requested through the footer.
        if (loadMore && !mLoadingMore && !mRefreshLayout.isRefreshing() && mAdapter.getItemCount() > 0) {
            mLoadingMore = true;
            // asked after the layout pass that shows the footer
            post(new Runnable() {
                @Override
                public void run() {
                    mOnLoadListener.onLoadMore();
                }
            });
        }
    }

    /**
     * The caller's adapter plus the footer row at its end.
     */
    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final RecyclerView.Adapter mInner;

        FooterAdapter(RecyclerView.Adapter inner) {
            mInner = inner;
            // Inner positions are forwarded unchanged, which stays correct because the footer
            // follows every inner row. Changes that can alter the row count also refresh the
            // status view.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                    updateStatus();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                    updateStatus();
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                    updateStatus();
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyItemMoved(from, to);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the inner count, so an empty list still has the footer at position 0.
            return mInner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With three inner rows, positions 0 to 2 go to the inner adapter and position 3 is
            // the footer.
            return position == mInner.getItemCount() ? TYPE_FOOTER : mInner.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return mInner.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            // 12 dp in pixels, truncated: 24 px at density 2.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Full span, so the footer takes the whole width of a staggered grid rather than
                // one column.
                lp.setFullSpan(true);
                footer.setLayoutParams(lp);
            } else {
                footer.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's own view type decides, so a footer holder never reaches the inner
            // adapter.
            if (holder.getItemViewType() == TYPE_FOOTER) {
                bindFooter((TextView) holder.itemView);
            } else {
                mInner.onBindViewHolder(holder, position);
            }
        }
    }
}
