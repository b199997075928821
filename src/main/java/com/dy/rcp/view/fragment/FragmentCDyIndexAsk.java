/*
 * Shows a course's questions in a pull-to-refresh list and pages through either all questions or
 * only the user's own, fetched over HTTP. onCreate reads the author id, course id and purchase
 * flag from the host activity's intent. onCreateView builds or reuses the views and registers a
 * CourseAskHandler with the application. onResume calls lazyLoad, which requests page 1 when
 * nothing is loaded or the type changed. The cache callback may show a cached page before the
 * network copy, and both go through dealData; the handler edits rows by index when it receives
 * like or reply messages.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.FragmentCDyIndexAskAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCDyIndexAsk extends LazyFragment  {

	private Logger L = LoggerFactory.getLogger(FragmentCDyIndexAsk.class);

	private View rootView;
	private FragmentActivity content;
	public Dysso sso;

	private Pull2RefreshListView courseDynamicIndexDiscussList;
	private FragmentCDyIndexAskAdapter fragmentCDyIndexAskAdapter;

	private RCPApp shareHandler; // 定义全局数据对象变量
	/**
	 * Registered on the application object in onCreateView, so messages posted to it update this
	 * fragment's list in place.
	 */
	private CourseAskHandler courseAskHandler;
	// 请求网络视图
	private ImageView animationLoading;
	private AnimationDrawable animationDrawable;
	private View noInternetView; // 无网络显示布局
	private LinearLayout topLayout;
	
	private TextView cdyTip;

	// 记录当前的操作 --加载更多 下拉刷新
	private final int LOAD_MORE_DATA = 11;
	private final int REFRESH_DATA = 10;
	/**
	 * Chooses which completion call (onLoadMoreComplete or onRefreshComplete) runs after a
	 * response; it starts as refresh, so the first load ends in the refresh state.
	 */
	private int currentLoadOperation = REFRESH_DATA;

	private int courseId; // 课程ID

	private ArrayList<CDyItem> cDyAskItemList = new ArrayList<CDyItem>();
	private int uid;
	/**
	 * One-based page number; page 1 replaces the list, while higher pages append to it.
	 */
	private int curPages = 1;
	private int pageSize = 10;
	/**
	 * Set true in onCreateView so that only the first request after view creation shows the
	 * loading animation.
	 */
	private boolean isFirst = false;

	// --------------记录当前加载改变的状态为全部还是我的--------------
	private int currentTotal = 100;// 总的条目数
	/**
	 * The type last loaded; lazyLoad compares it with the intent's type to detect a switch between
	 * all and own.
	 */
	private int curType = 1;

	public int type = 1; // 全部为值为1 我的值为2
	
	private boolean hasPurchased;
	/** 是否有缓存数据 */
	private boolean hasReadCache;

	/**
	 * Set only once the views exist; lazyLoad returns early until then.
	 */
	public boolean isPrepared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getActivity().getIntent().getIntExtra("courseAuthorId",0); // authorId
		courseId = getActivity().getIntent().getIntExtra("courseId",0); // 课程id
		hasPurchased =  getActivity().getIntent().getBooleanExtra("hasPurchased",false);
		L.info("hasPurchased-------------"+hasPurchased);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		L.info("FragmentCDyIndexAsk onCreateView");
		// The inflated view is kept and reused when the fragment's view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.course_dynamic_index_fragment_discuss, container,false);
		}

		// A view can have only one parent, so the reused root is detached from its old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		if (sso == null)
			sso = Dysso.createInstance(getActivity());
		
		// Reset so that onError can show the no-network screen again until a cached copy has been
		// read.
		hasReadCache = false;

		this.content = getActivity();
		H.CTX = getActivity().getApplicationContext();
		initView();
        shareHandler = (RCPApp) getActivity().getApplication();
        courseAskHandler = new CourseAskHandler();
        shareHandler.setCourseAskHandler(courseAskHandler);
		isFirst = true;
		isPrepared = true;
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		lazyLoad();
	}
	
	@Override
	protected void lazyLoad() {
		if(!isPrepared || !isVisible) {  
            return;  
        }
		type = getActivity().getIntent().getIntExtra("type", 1);
		L.info("index  ask lazyLoad:"+curType);
		topLayout.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
		// Reloads from page 1 only when nothing is loaded or the type changed; for example, an
		// intent type of 2 while curType is 1 resets paging and requests LIST_OWN.
		if (cDyAskItemList.size() == 0 || curType != type){
			curType = type;
			curPages = 1;
			L.info("FragmentCDyIndexAsk type:"+type);
			switchRequest();
		}
		
	}

	public void switchRequest() {
		if (isFirst) {
			animationLoading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			isFirst = false;
		}
		// Type 1 requests every question and any other value requests the user's own; the page and
		// page size go into the URL.
		if (type == 1){
			H.doGet(Config.getCDynamicReqURL("QUESTION", "LIST", curPages, pageSize, courseId), cdy_askCallBack);
		}else{
			H.doGet(Config.getCDynamicReqURL("QUESTION", "LIST_OWN", curPages, pageSize, courseId), cdy_askCallBack);
		}
	}

	private void initView() {
		// Each view is looked up only while still null, so repeated calls on the reused root do no
		// extra work.
		if (noInternetView == null) {
			noInternetView = rootView.findViewById(R.id.course_dynamic_index_fragment_discuss_no_internet); // 无网络
		}
		if (topLayout == null) {
			topLayout = (LinearLayout) rootView.findViewById(R.id.course_dynamic_index_fragment_discuss_top);
		}
		
		if (animationLoading == null) {
			animationLoading = (ImageView) rootView.findViewById(R.id.cdy_index_discuss_load_animation);
		}
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		}
		if(cdyTip == null){
			cdyTip = (TextView) rootView.findViewById(R.id.cdy_discuss_tip);
		}

		if (courseDynamicIndexDiscussList == null) {
			courseDynamicIndexDiscussList = (Pull2RefreshListView) rootView.findViewById(R.id.course_dynamic_index_discuss_list);
			fragmentCDyIndexAskAdapter = new FragmentCDyIndexAskAdapter(content, uid,hasPurchased);
			if (cDyAskItemList != null) {
				fragmentCDyIndexAskAdapter.changData(cDyAskItemList);
			}
			courseDynamicIndexDiscussList.setAdapter(fragmentCDyIndexAskAdapter);

			courseDynamicIndexDiscussList.setCanLoadMore(true);
			courseDynamicIndexDiscussList.setCanRefresh(true);
			courseDynamicIndexDiscussList.setAutoLoadMore(true);
			courseDynamicIndexDiscussList.setMoveToFirstItemAfterRefresh(true);
			courseDynamicIndexDiscussList.setDoRefreshOnUIChanged(false);
			courseDynamicIndexDiscussList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Load-more is turned back on because dealData may have turned it off after
					// reaching the total.
					courseDynamicIndexDiscussList.setCanLoadMore(true);
					currentLoadOperation = REFRESH_DATA;
					curPages = 1;
					switchRequest();
				}
			});

			courseDynamicIndexDiscussList.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					currentLoadOperation = LOAD_MORE_DATA;
					// The page is advanced before the request; onError steps it back if no cached
					// page was shown.
					curPages++;
					switchRequest();
				}
			});
			courseDynamicIndexDiscussList.setOnItemClickListener(new CDIListOnItemClickListner());
			// Hidden until dealData has data to show.
			courseDynamicIndexDiscussList.setVisibility(View.GONE);
		}
	}

	/**
	 * List index where the cached rows of a page after the first begin; -1 means no cached page is
	 * pending.
	 */
	private int cacheBase = -1;
	protected HCallback.HCacheCallback cdy_askCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onCache(CBase c, HResp res) throws Exception {
			String data = c.readCahce(res);
			if (data != null) {
				hasReadCache = true;
				L.debug("cdyindex Ask cache data: {}", data);
				// Example: with 10 rows loaded, a cached page 2 sets cacheBase to 10 and its rows
				// are appended at indexes 10 to 19.
				if (curPages > 1) cacheBase = cDyAskItemList.size();
				dealData(data);
			}
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			if (data != null) {
				L.debug("cdyindex Ask success data : {}", data);
				// Removes the cached rows from cacheBase to the end so that the fresh page
				// replaces them instead of duplicating them; page 1 needs no trim because dealData
				// clears the list.
				if (curPages > 1 && cacheBase >= 0 && cacheBase <= cDyAskItemList.size()) {
					cDyAskItemList.subList(cacheBase, cDyAskItemList.size()).clear();
				}
				cacheBase = -1;
				dealData(data);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// The full no-network screen appears only when there is nothing to show, with no cache
			// read and an empty list.
			if (!hasReadCache && cDyAskItemList.size() == 0) {
				L.warn("加载课程动态问答数据失败");
				animationDrawable.stop();
				animationLoading.setVisibility(View.GONE);
				noInternetView.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.GONE);
				NetTools.createInstance().onReload(new NetRecoverListener() {
					@Override
					public void onReload() {
						// A retry reloads only if the device reports a connection.
						if (InternetUtil.hasInternet(getActivity())) {
							lazyLoad();
						}
					}
				}, noInternetView);
			}
			if (currentLoadOperation == LOAD_MORE_DATA) {
				// With a cached page on screen the page number is kept, so the next load-more asks
				// for the page after it.
				if (curPages > 1 && cacheBase < 0) {
					curPages--;
				}
				courseDynamicIndexDiscussList.onLoadMoreComplete();
			}
			if (currentLoadOperation == REFRESH_DATA) {
				courseDynamicIndexDiscussList.onRefreshComplete();
			}
			cacheBase = -1;
			if (!InternetUtil.hasInternet(getActivity())) {
				ToastUtil.toastShort("当前网络不可用，请检查");
			}
		}

		public void dealData(String data) {
			String list = null;
			Gson gson = new Gson();
			ArrayList<CDyItem> resultList = null;
			try {
				JSONObject jsonObject=new JSONObject(data);
				// Code 0 carries the list and total; any other code shows the server message and
				// sets the total to 0.
				if (jsonObject.getInt("code") == 0) {
					JSONObject dataAsk = jsonObject.getJSONObject("data");
					list = dataAsk.get("list").toString();
					currentTotal = dataAsk.getInt("total");
				} else {
					String msg = jsonObject.get("msg").toString();
					ToastUtil.toastShort(msg);
					currentTotal = 0;
				}
				if (list != null) {
					resultList = gson.fromJson(list, new TypeToken<ArrayList<CDyItem>>() {}.getType());
				}
				// On page 1 the list is cleared even when no list was returned, so an error code
				// on page 1 empties it, and size 0 equals total 0, which turns load-more off.
				if(curPages == 1){
					cDyAskItemList.clear();
				}
				if (resultList !=null ) {
					cDyAskItemList.addAll(resultList);
				}
			} catch (Exception e) {
				L.warn("解析加载课程动态问答数据失败",e);
			}
			if (cDyAskItemList != null && cDyAskItemList.size() != 0) {
				cdyTip.setVisibility(View.GONE);
			}else{
				cdyTip.setText(type == 1 ? "该课程没有问答数据" : "该课程没有我的问答数据");
				cdyTip.setVisibility(View.VISIBLE);
			}
			
			// An exact equality test: with a total of 23 and a page size of 10, load-more turns
			// off once page 3 brings the list to 23 rows.
			if (cDyAskItemList.size() == currentTotal) {
				courseDynamicIndexDiscussList.setCanLoadMore(false);
			}
			if (cDyAskItemList != null) {
				fragmentCDyIndexAskAdapter.changData(cDyAskItemList);
			}

			if (currentLoadOperation == LOAD_MORE_DATA) {
				courseDynamicIndexDiscussList.onLoadMoreComplete();
			}
			if (currentLoadOperation == REFRESH_DATA) {
				courseDynamicIndexDiscussList.onRefreshComplete();
			}
			fragmentCDyIndexAskAdapter.notifyDataSetChanged();
			animationDrawable.stop();
			animationLoading.setVisibility(View.GONE);
			courseDynamicIndexDiscussList.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * ListView Item点击事件
	 * 
	 */
	public class CDIListOnItemClickListner implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// List positions run one ahead of cDyAskItemList, so position 1 opens item 0; the same
			// shifted index is passed to the detail screen.
			CDyItem cDyItem = cDyAskItemList.get(position - 1);
			Intent raDetailAtyIntent = new Intent(getActivity(),
					AskandAnswerDetailActivity.class);
			raDetailAtyIntent.putExtra("position", position - 1);
			raDetailAtyIntent.putExtra("cDyItem", cDyItem);
			raDetailAtyIntent.putExtra("courseAuthorId", uid);
			raDetailAtyIntent.putExtra("hasPurchased", hasPurchased);
			getActivity().startActivity(raDetailAtyIntent);
		}
	}

	@SuppressLint("HandlerLeak")
	public final class CourseAskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			L.info("msg.what------>" + msg.what);
			L.info("CourseAskHandler cDyAskItemList.size()----->" + cDyAskItemList.size());
			// Messages are ignored while the list is empty; msg.obj holds the row index as text.
			if (cDyAskItemList.size() != 0){
				switch (msg.what) {
					// Marks the row as liked and increases its like count by one.
					case 1:
						L.info(cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).toString());
						cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).setIsUp(true);
						cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).setUp(cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).getUp() + 1);
						fragmentCDyIndexAskAdapter.changData(cDyAskItemList);
						fragmentCDyIndexAskAdapter.notifyDataSetChanged();
						break;
					case 2:
						// Increases the row's floor count by one.
						cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).setFloorsCount(cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).getFloorsCount() + 1);
						fragmentCDyIndexAskAdapter.changData(cDyAskItemList);
						fragmentCDyIndexAskAdapter.notifyDataSetChanged();
						break;
				}
			}
		}
	}
}
