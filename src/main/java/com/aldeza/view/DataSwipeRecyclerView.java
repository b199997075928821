package com.aldeza.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ObjectValueUtil;
import com.aldeza.view.helper.adapter.CommonAdapter;

import java.util.List;

/**
 * A SwipeRecyclerView fed by an HttpDataGet: a refresh asks for the first page and hands the reply
 * to the adapter's refresh(T), loading more asks for the next page and hands it to next(T), and
 * every reply also goes to call(T). Without paging keys one reply is the whole list. A page with
 * fewer rows (at the adapter's getItemDataPath()) than the page size is the last one.
 */
public class DataSwipeRecyclerView extends SwipeRecyclerView {

    public interface OnCompleteListener {
        void onComplete();
    }

    private CommonAdapter mAdapter;
    private HttpDataGet mDataGet;
    private String mPageKey;
    private int mFirstPage;
    private String mPageCountKey;
    private int mPageCount;
    private int mPage;
    private OnCompleteListener mOnCompleteListener;

    public DataSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public DataSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefreshing() {
                load(mFirstPage);
            }
        });
        setOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoadMore() {
                load(mPage + 1);
            }
        });
    }

    public <T> void setAdapter(CommonAdapter<T> adapter, HttpDataGet<T> dataGet) {
        setAdapter(adapter, dataGet, null, 0, null, 0);
    }

    /**
     * Pages are asked for with pageKey = firstPage, firstPage + 1, ... and pageCountKey = pageCount.
     */
    public <T> void setAdapter(CommonAdapter<T> adapter, final HttpDataGet<T> dataGet,
                               String pageKey, int firstPage, String pageCountKey, int pageCount) {
        mAdapter = adapter;
        mDataGet = dataGet;
        mPageKey = pageKey;
        mFirstPage = firstPage;
        mPage = firstPage;
        mPageCountKey = pageCountKey;
        mPageCount = pageCount;
        setNoMore(false);
        setAdapter(adapter);
        dataGet.register(new ObserverAdapter<T>() {
            @Override
            public void onBegin() {
                if (dataGet == mDataGet && mAdapter.getItemCount() == 0) {
                    getStatusView().showLoading();
                }
            }

            @Override
            public void onNext(T value) {
                if (dataGet == mDataGet) {
                    deliver(value);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (dataGet != mDataGet) {
                    return;
                }
                if (mPage > mFirstPage) {
                    // the page failed, so the next load asks for it again
                    mPage--;
                }
                if (mAdapter.getItemCount() == 0) {
                    if (code < 0) {
                        getStatusView().showNoNet();
                    } else {
                        getStatusView().showError();
                    }
                }
            }

            @Override
            public void onComplete() {
                if (dataGet != mDataGet) {
                    return;
                }
                complete();
                if (mOnCompleteListener != null) {
                    mOnCompleteListener.onComplete();
                }
            }
        });
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mOnCompleteListener = listener;
    }

    /**
     * Shows the refresh spinner and asks for the first page.
     */
    public void runRefresh() {
        getRefreshLayout().setRefreshing(true);
        setNoMore(false);
        load(mFirstPage);
    }

    /**
     * Shows data as a first-page reply, as if the server had sent it.
     */
    public void onNext(Object data) {
        mPage = mFirstPage;
        deliver(data);
    }

    private void load(int page) {
        if (mDataGet == null) {
            complete();
            return;
        }
        mPage = page;
        if (mPageKey != null) {
            mDataGet.updateParams(mPageKey, String.valueOf(page));
            mDataGet.updateParams(mPageCountKey, String.valueOf(mPageCount));
        }
        mDataGet.execute();
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object data) {
        if (mPage == mFirstPage) {
            mAdapter.refresh(data);
        } else {
            mAdapter.next(data);
        }
        mAdapter.call(data);
        Object rows = ObjectValueUtil.getInstance().getValueObject(data, mAdapter.getItemDataPath());
        int size = rows instanceof List ? ((List) rows).size() : 0;
        setNoMore(mPageKey == null || size < mPageCount);
        if (mAdapter.getItemCount() == 0) {
            getStatusView().showNoData();
        }
    }
}
