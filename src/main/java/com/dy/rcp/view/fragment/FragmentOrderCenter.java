/*
 * Shows a paged list of orders, either the user's purchases or, when isSeller is set, sold
 * courses, and lets the user pull to refresh and scroll to load more. onCreateView builds the
 * views once and calls initData, which shows the spinner and requests page 1. Pull-to-refresh
 * requests page 1 again, and reaching the bottom requests page mPageNo+1. Cached and network
 * replies both go through the one shared orderListCallBack into handleData, which parses the JSON,
 * advances mPageNo, and switches between the list, the empty view and load-more. A local broadcast
 * from FragmentOrderResult after a confirmed purchase reloads the list from scratch.
 */
package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.view.PullToRefreshProLayout;
import com.dy.rcp.bean.OrderItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.adapter.OrderCenterAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentOrderCenter extends Fragment implements View.OnClickListener{
    private static final Logger L= LoggerFactory.getLogger(FragmentOrderCenter.class);
	
	private View mainView;
	private TextView mTitle;
	private View mContentEmpty;
	private View mNoInternet;
	private ListView mListView;
	private ImageView mLoading;
	private AnimationDrawable mLoadingDrawable;
	private PullToRefreshProLayout mPullToRefresh;
	private OrderCenterAdapter mAdapter;
	private List<OrderItem> mDatas;
	private View mBack;
	/**
	 * Read from the arguments. It picks the title, adds types=SELL to the request and is handed to
	 * the adapter.
	 */
	private boolean isSeller = false;
	/**
	 * Page 1 is the reset point for refresh, for the empty-view check and for mPageNo.
	 */
	private final int mPageNoStart = 1;
	/**
	 * Sent as ps and also used in handleData to detect the last page: a page with fewer than 15
	 * items turns load-more off.
	 */
	private final int mPageSize = 15;
	/**
	 * Last page actually applied to the list. It is advanced in handleData rather than in
	 * loadData, so a failed request does not skip a page.
	 */
	private int mPageNo;
	/**
	 * Set on a network error, a non-zero code or a parse error, and cleared on code 0. While it is
	 * true, scrolling to the bottom does not start loading more.
	 */
	private boolean isLoadFail = false;
	/**
	 * Describes only the most recent loadData call. The shared callback reads it, so every reply
	 * is treated as belonging to the latest request.
	 */
	private boolean isFirstPage = false;
	/**
	 * Becomes true once a non-null first page arrives from the network. After that, cached first
	 * pages are ignored and load-more is allowed to fetch.
	 */
	private boolean isRefreshSuccess = false;
	
	/**
	 * isSeller goes into the arguments Bundle so it survives fragment re-creation;
	 * handleExtraBundle reads it back.
	 */
	public static FragmentOrderCenter newInstance(boolean isSeller){
	    Bundle bundle = new Bundle();
	    FragmentOrderCenter fragment = new FragmentOrderCenter();
	    bundle.putBoolean("isSeller", isSeller);
	    fragment.setArguments(bundle);
	    return fragment;
	}
	
    private void handleExtraBundle() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            this.isSeller = bundle.getBoolean("isSeller");
        }
    }
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The inflated view is kept and built only once. On later calls it is detached from its
	    // old parent, because a View can be added to only one parent.
	    if (mainView == null) {
	        mainView =  inflater.inflate(R.layout.activity_order_center, container, false);
	        
	        // Must run before the adapter is built and before initData, since both use isSeller.
	        handleExtraBundle();
	        
	        mTitle = (TextView) mainView.findViewById(R.id.ic_chat_header_tv);
	        mContentEmpty = mainView.findViewById(R.id.content_empty);
	        mNoInternet = mainView.findViewById(R.id.no_internet);
	        mLoading = (ImageView) mainView.findViewById(R.id.iv_loading);
	        mLoadingDrawable = (AnimationDrawable) mLoading.getDrawable();
	        mBack = mainView.findViewById(R.id.titlebar_menu_bt_layout);
	        mPullToRefresh = (PullToRefreshProLayout) mainView.findViewById(R.id.pull_to_refresh_layout);
	        mListView = (ListView) mainView.findViewById(R.id.listview);
	        mDatas = new ArrayList<>();
	        mAdapter = new OrderCenterAdapter(getActivity(), mDatas, isSeller);
	        mListView.setAdapter(mAdapter);
	        initClick();
	        initData();
	        
	        // Registered once together with the view and unregistered in onDestroy.
	        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(buyReceiver, new IntentFilter(FragmentOrderResult.ORDER_RESULT_ACTION));
	        
	    }else{
	        ViewGroup parent = (ViewGroup) mainView.getParent();  
            if (parent != null) {  
                parent.removeView(mainView);  
            }  
	    }
	    
		return mainView;
	}

	@Override
	public void onDestroy() {
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(buyReceiver);
		super.onDestroy();
	}
	
	private void initData() {
	    mTitle.setText(isSeller ? "已售课程" : "我的订单");
	    mContentEmpty.setVisibility(View.GONE);
	    mNoInternet.setVisibility(View.GONE);
	    setLoading(true);
	    loadData(mPageNoStart);
	}
	
	/**
	 * Drives the full-screen spinner image and its frame animation. It is shown only by initData
	 * and hidden by stopLoading.
	 */
	private void setLoading(boolean isLoading) {
		if(isLoading){
			mLoading.setVisibility(View.VISIBLE);
			mLoadingDrawable.start();
		}else{
			mLoading.setVisibility(View.GONE);
			mLoadingDrawable.stop();
		}
	}
	
	/**
	 * Does nothing until onCreateView has built the views. It clears the adapter's rows and shows
	 * the refresh indicator.
	 */
	public void refreshIfNeeded(){
	    if(mPullToRefresh != null && mAdapter != null){
	        mAdapter.refresh(null);
	        mPullToRefresh.setRefreshing(true);
	    }
	}
	
	private void initClick() {
		mBack.setOnClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            // Triggers when the last visible row is the adapter's last row. The check is
	            // skipped after a failure so a failing request is not fired again on every scroll.
	            if(!isLoadFail && mListView.getLastVisiblePosition() == mListView.getCount()-1){
	            	mPullToRefresh.setLoading(true);
	            }
			}
		});
		mPullToRefresh.setOnRefreshListener(new PullToRefreshProLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
			    // A pull-down always restarts from page 1.
			    loadData(mPageNoStart);
			}
		});
		mPullToRefresh.setOnLoadListener(new PullToRefreshProLayout.OnLoadListener() {
			
			@Override
			public void onLoad() {
			    // Until a network first page has arrived, the loading state is cancelled, so rows
			    // shown from cache are never extended with network pages. For example, after pages
			    // 1 and 2 are loaded, mPageNo is 2 and this requests pn=3.
			    if (!isRefreshSuccess) {
			        mPullToRefresh.setLoading(false);
                }else {
                    loadData(mPageNo+1);
                }
			}
		});
		mNoInternet.setOnClickListener(this);
        mContentEmpty.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	    int viewId = v.getId();
        // Only the back button and the no-internet view do anything here.
        if(viewId == R.id.titlebar_menu_bt_layout) {
            getActivity().finish();
        } else if(viewId == R.id.btn_enter_order||viewId == R.id.btn_enter_study) {
        } else if(viewId == R.id.no_internet) {
            // Tapping the no-internet view retries from scratch with the spinner.
            initData();
        } else if(viewId == R.id.content_empty) {
        }
	}
	
	protected HCallback.HCacheCallback orderListCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase call, String cache, Throwable err) throws Exception {
			// With no rows yet, the full no-internet view is shown; otherwise existing rows stay
			// and a toast is shown instead.
			isLoadFail = true;
			stopLoading();
	        if (mAdapter.isEmpty()) {
	            mNoInternet.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(getActivity(), "请求失败，请检查网络！",
                        Toast.LENGTH_SHORT).show();
            }
		}

		@Override
		public void onSuccess(CBase call, HResp res, String data) throws Exception {
			// A null body leaves the refresh and loading indicators running.
			if (data != null) {
				// first page came from the network, so cached data is no longer needed
			    if (isFirstPage) {
			        isRefreshSuccess = true;
			    }
				handleData(data);
			}
		}

		@Override
		public void onCache(CBase call, HResp res, String cache) throws Exception {
		    // load cache data
		    if (isFirstPage && !isRefreshSuccess) {
		        handleData(cache);
            }
            L.debug("onCache invoke!");
		}
	};
	
	public void loadData(int pageNo) {
	    // Recomputed per request and read later by the callback to decide between replacing and
	    // appending rows.
	    isFirstPage = (pageNo == mPageNoStart);
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		// The query carries the SSO token, page number and page size, plus types=SELL for sellers.
		args.add(new BasicNameValuePair("token", Dysso.getToken()));
		args.add(new BasicNameValuePair("pn", pageNo+""));
		args.add(new BasicNameValuePair("ps", mPageSize+""));
		if (isSeller) {
            args.add(new BasicNameValuePair("types", "SELL"));
        }
        L.debug("orderlist url : {}", Config.getOrderItem() + "?token="+Dysso.getToken()+"&pn="+pageNo+"&ps="+mPageSize);
		H.doGet(Config.getOrderItem(), args, orderListCallBack);
	}
	
	private void stopLoading(){
		mPullToRefresh.setRefreshing(false);
		mPullToRefresh.setLoading(false);
		setLoading(false);
	}
	
	@SuppressWarnings("unchecked")
	private void handleData(String data) {
		// Indicators are cleared first so they stop even when parsing throws.
		stopLoading();
		
		try {
		    L.debug("json : {}", data);
			JSONObject resultObj = new JSONObject(data);
			// The code is compared as a string, so both a numeric 0 and the text "0" count as
			// success.
			if (resultObj.get("code").toString().equals("0")) {
				isLoadFail = false;
				JSONObject dataObj = new JSONObject(resultObj.getString("data"));
				List<OrderItem> items = new Gson().fromJson(dataObj.getString("list"), new TypeToken<ArrayList<OrderItem>>() {}.getType());
				// The first page resets the counter to 1 and any later page adds one. For example,
				// loads of pages 1, 2 and 3 give 1, 2, 3.
				if (isFirstPage) {
				    mPageNo = mPageNoStart;
				}else{
				    mPageNo++;
				}
				// An empty page 1 shows the empty view. An empty later page means the end was
				// reached, so load-more is turned off and the list stays visible.
				if (items == null || items.size() == 0) {
					if (mPageNo == mPageNoStart) {
					    mContentEmpty.setVisibility(View.VISIBLE);
		                mListView.setVisibility(View.GONE);
                    }else{
                        mPullToRefresh.setLoadEnable(false);
                        mContentEmpty.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
					
				} else {
				    mContentEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // Page 1 replaces the rows and later pages are appended.
                    if (mPageNo == mPageNoStart) {
                        mDatas = items;
                    }else {
                        mDatas.addAll(items);
                    }
                    
                    // For example, 15 items keep load-more on, while 9 items mark the last page.
                    if (items.size() < mPageSize) {
                        mPullToRefresh.setLoadEnable(false);
                    }else {
                        mPullToRefresh.setLoadEnable(true);
                    }
                    
					mAdapter.refresh(mDatas);
				}
			} else {
				// A non-zero code keeps the current rows and shows no message.
				isLoadFail = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isLoadFail = true;
		}

	}
	
	private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an extra of true reloads. That reload shows the spinner and restarts from page
			// 1.
			boolean hasPurchased = intent.getBooleanExtra(FragmentOrderResult.ORDER_RESULT_KEY, false);
			if(hasPurchased) {
			    initData();
			}
		}
	};

}
