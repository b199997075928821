/*
 * Shows a course's discussions as a paged list with pull-to-refresh and load-more, filling it from
 * a cached response first and then from the network. onCreate reads the course author id, course
 * id and purchase flag from the host activity's intent. onCreateView builds or reuses the views
 * and registers a message handler with the application. lazyLoad, the refresh listener and the
 * load-more listener all set the page and call switchRequest, whose callback parses each response
 * into the shared discussList. The handler changes like and reply counts in that list by index.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.DiscussDetailActivity;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.FragmentCDyIndexDiscussAdapter;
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

public class FragmentCDyIndexDiscuss extends LazyFragment {

	private Logger L = LoggerFactory.getLogger(FragmentCDyIndexDiscuss.class);

	private View rootView;

	private FragmentActivity content;

	/**
	 * Application object that holds courseDiscussHandler, so messages posted through it reach this
	 * fragment's list.
	 */
	private RCPApp shareHandler;
	private CourseDiscussHandler courseDiscussHandler;


	// 课程讨论列表
	private LinearLayout topLayout;
	private Pull2RefreshListView courseDynamicIndexDiscussList;
	private View noInternetView;
	private ImageView animationLoading;
	private AnimationDrawable animationDrawable;

	// 课程作者的ID、课程ID以及是否已购买
	private int uid;
	private int courseId;
	private boolean hasPurchased;

	public Dysso sso;
	/**
	 * currentLoadOperation takes one of these two codes, so the callback knows whether to end a
	 * load-more or a refresh.
	 */
	private final int LOAD_MORE_DATA = 11;
	private final int REFRESH_DATA = 10;
	private final String LOG_TAG = FragmentCDyIndexDiscuss.class.getName();

	private FragmentCDyIndexDiscussAdapter fragmentCDyindexDiscussAdapter;
	/**
	 * Set once a cached response has been shown; onError then leaves the on-screen rows in place
	 * instead of showing the no-network view.
	 */
	private boolean hasReadCache;

	private ArrayList<Discuss> discussList = new ArrayList<Discuss>();
	private TextView cdy_tip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each extra falls back to 0 or false when the intent lacks it.
		uid = getActivity().getIntent().getIntExtra("courseAuthorId", 0);
		courseId = getActivity().getIntent().getIntExtra("courseId", 0);
		hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.info("FragmentCDyIndexDiscuss  onCreateView");
		// The root view survives view recreation, so the views found in initView stay valid and
		// are not looked up again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.course_dynamic_index_fragment_discuss, container, false);
		}

		// A reused root view may still be attached to its old container, and a view can have only
		// one parent, so it is detached from there first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		if (sso == null) {
			sso = Dysso.createInstance(getActivity());
		}
		content = getActivity();
		hasReadCache = false;
		// Gives the static H helper the application context before any request is made.
		H.CTX = getActivity().getApplicationContext();

		shareHandler = (RCPApp) getActivity().getApplication();
		courseDiscussHandler = new CourseDiscussHandler();
		shareHandler.setCourseDiscussHandler(courseDiscussHandler);

		initView();
		// isFirst makes the next switchRequest show the loading animation; isPrepared lets
		// lazyLoad run.
		isFirst = true;
		isPrepared = true;
		return rootView;
	}

	// View是否已初始化完成
	public boolean isPrepared;

	// 讨论列表请求回调
	private int cacheBase = -1;
	protected HCallback.HCacheCallback cdy_discussCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onCache(CBase c, HResp res) throws Exception {
			// Null means no cache exists, and nothing is shown until the network answers.
			String data = c.readCahce(res);
			if (data != null) {
				hasReadCache = true;
				L.debug("discuss cache data : {}", data);
				// Page 1 needs no marker because dealData clears the whole list for it.
				if (curPages > 1) cacheBase = discussList.size();
				dealData(data);
			}
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			if (data != null) {
				L.debug("discuss success data : {}", data);
				// The range check stops subList from throwing if the list has shrunk below the
				// marker since the cache arrived.
				if (curPages > 1 && cacheBase >= 0 && cacheBase <= discussList.size()) {
					discussList.subList(cacheBase, discussList.size()).clear();
				}
				cacheBase = -1;
				dealData(data);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// The no-network view replaces the list only when nothing at all has been shown.
			if (!hasReadCache && discussList.size() == 0) {
				L.warn("加载课程动态讨论数据失败");
				animationDrawable.stop();
				animationLoading.setVisibility(View.GONE);
				noInternetView.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.GONE);
				// Reload fires only when a connection exists; lazyLoad then refetches because the
				// list is still empty.
				NetTools.createInstance().onReload(new NetRecoverListener() {

					@Override
					public void onReload() {
						if (InternetUtil.hasInternet(getActivity())) {
							lazyLoad();
						}
					}
				}, noInternetView);
			}
			// With no cached page shown, the page increment made by onLoadMore is undone, so the
			// next load-more asks for the same page again (page 3 fails, curPages goes back to 2).
			if (currentLoadOperation == LOAD_MORE_DATA) {
				if (cacheBase < 0) {
					curPages -= 1;
				}
				courseDynamicIndexDiscussList.onLoadMoreComplete();
			}
			if (currentLoadOperation == REFRESH_DATA) {
				courseDynamicIndexDiscussList.onRefreshComplete();
			}
			if (!InternetUtil.hasInternet(getActivity())) {
				ToastUtil.toastShort("当前网络不可用，请检查");
			}

		}

		// Expects {"code":0,"data":{"list":[...],"total":n}}; any other code shows "msg" as a
		// toast and sets the total to 0.
		public void dealData(String data) {
			ArrayList<Discuss> resultList = null;
			String list = null;

			Gson gson = new Gson();
			try {
				JSONObject jsonObject_al = new JSONObject(data);
				if (jsonObject_al.getInt("code") == 0) {
					JSONObject dataAsk = jsonObject_al.getJSONObject("data");
					list = dataAsk.get("list").toString();
					currentTotal = dataAsk.getInt("total");

				} else {
					String msg = jsonObject_al.get("msg").toString();
					ToastUtil.toastShort(msg);
					currentTotal=0;
				}
				// When code is not 0, list stays null, so no rows are added, but page 1 still
				// clears the old rows.
				if (list != null)
					resultList = gson.fromJson(list, new TypeToken<ArrayList<Discuss>>() {
					}.getType());

				// Page 1 replaces the rows, later pages append to them.
				if (curPages == 1) {
					discussList.clear();
				}
				if (resultList != null) {
					discussList.addAll(resultList);
				}
			} catch (Exception e) {
				L.warn("解析课程动态讨论数据失败", e);
			}

			if (discussList == null || discussList.size() == 0) {
				// The empty-state text depends on whether all discussions (type 1) or only the
				// user's own were asked for.
				cdy_tip.setText(type==1?"该课程没有讨论数据":"该课程没有我的讨论数据");
				cdy_tip.setVisibility(View.VISIBLE);
			} else {
				cdy_tip.setVisibility(View.GONE);
			}

			// Load-more stops once the row count equals the server total, e.g. total 23 reached
			// after pages of 10, 10 and 3.
			if (discussList.size() == currentTotal) {
				courseDynamicIndexDiscussList.setCanLoadMore(false);
			}
			if (discussList != null) {
				fragmentCDyindexDiscussAdapter.changData(discussList);
			}

			if (currentLoadOperation == LOAD_MORE_DATA) {
				courseDynamicIndexDiscussList.onLoadMoreComplete();
			}

			if (currentLoadOperation == REFRESH_DATA) {
				courseDynamicIndexDiscussList.onRefreshComplete();
			}

			fragmentCDyindexDiscussAdapter.notifyDataSetChanged();
			// Every parsed response, cached or live, ends the loading animation and shows the
			// list.
			animationDrawable.stop();
			animationLoading.setVisibility(View.GONE);
			courseDynamicIndexDiscussList.setVisibility(View.VISIBLE);
		}

	};


	@Override
	protected void lazyLoad() {
		// Runs only after the views exist and while the fragment is visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		topLayout.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
		// The list type comes from the intent on each call, with 1 as the default.
		type = getActivity().getIntent().getIntExtra("type",1);
		L.info("lazyLoad change");
		// On resume the current rows are kept unless the list is empty or the type changed; either
		// case starts again from page 1.
		if (discussList.size() == 0 || curType != type) {
			curType = type;
			curPages = 1;
			// Re-enabled because a finished previous listing may have turned load-more off.
			courseDynamicIndexDiscussList.setCanLoadMore(true);
			L.info("FragmentCDyIndexDiscuss  type:" + type);
			switchRequest();
		}

	}

	// 首次请求时显示加载动画
	private boolean isFirst = false;

	@Override
	public void onResume() {
		super.onResume();
		lazyLoad();
	}

	/**
	 * 1-based page number sent with each request; pageSize rows per page.
	 */
	private int curPages = 1;
	private int pageSize = 10;
	private int currentLoadOperation = REFRESH_DATA;
	/**
	 * Placeholder total until the first response supplies the real one.
	 */
	private int currentTotal = 100;
	private int curType = 1; //默认
	public int type = 1; //默认
	
	/**
	 * 按type切换请求
	 */
	public void switchRequest() {
		// Cleared per request so a cached page from an earlier request is never trimmed by this
		// one.
		cacheBase = -1;
		if (isFirst) {
			animationLoading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			isFirst = false;
		}
		// Type 1 asks for the LIST action, any other type for LIST_OWN, both paged the same way.
		if (type == 1) {
			Log.i(LOG_TAG, "LIST URL--->" + Config.getCDynamicReqURL("DISCUSS", "LIST", curPages, pageSize, courseId));
			H.doGet(Config.getCDynamicReqURL("DISCUSS", "LIST", curPages, pageSize, courseId), cdy_discussCallBack);
		} else {
			Log.i(LOG_TAG, "LIST_OWN URL--->" + Config.getCDynamicReqURL("DISCUSS", "LIST", curPages, pageSize, courseId));
			H.doGet(Config.getCDynamicReqURL("DISCUSS", "LIST_OWN", curPages, pageSize, courseId), cdy_discussCallBack);
		}
	}

	/**
	 * Each lookup is skipped when already done, so a reused root view keeps its adapter, listeners
	 * and rows.
	 */
	private void initView() {
		if (noInternetView == null) {
			noInternetView = rootView.findViewById(R.id.course_dynamic_index_fragment_discuss_no_internet);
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
		if(cdy_tip==null){
			cdy_tip = (TextView) rootView.findViewById(R.id.cdy_discuss_tip);
		}
		if (courseDynamicIndexDiscussList == null) {
			// 获取课程讨论动态列表
			courseDynamicIndexDiscussList = (Pull2RefreshListView) rootView.findViewById(R.id.course_dynamic_index_discuss_list);
			// The list gets a new empty backing list bound to a new adapter, once per root view.
			discussList = new ArrayList<Discuss>();
			fragmentCDyindexDiscussAdapter = new FragmentCDyIndexDiscussAdapter(content, uid, hasPurchased);
			if (discussList != null) {
				fragmentCDyindexDiscussAdapter.changData(discussList);
			}
			courseDynamicIndexDiscussList.setAdapter(fragmentCDyindexDiscussAdapter);
			courseDynamicIndexDiscussList.setCanLoadMore(true);
			courseDynamicIndexDiscussList.setCanRefresh(true);
			courseDynamicIndexDiscussList.setAutoLoadMore(true);
			courseDynamicIndexDiscussList.setMoveToFirstItemAfterRefresh(true);
			courseDynamicIndexDiscussList.setDoRefreshOnUIChanged(false);
			courseDynamicIndexDiscussList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// A refresh turns load-more back on and goes back to page 1.
					courseDynamicIndexDiscussList.setCanLoadMore(true);
					currentLoadOperation = REFRESH_DATA;
					curPages = 1;
					switchRequest();
				}
			});

			courseDynamicIndexDiscussList.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					// The page is raised before the request; onError lowers it again on failure.
					currentLoadOperation = LOAD_MORE_DATA;
					curPages += 1;
					switchRequest();
				}
			});
			courseDynamicIndexDiscussList.setOnItemClickListener(new CDIListOnItemClickListner());
			// Stays hidden until dealData first shows data.
			courseDynamicIndexDiscussList.setVisibility(View.GONE);
		}
	}

	/**
	 * ListView Item点击事件
	 */
	public class CDIListOnItemClickListner implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Click positions are one ahead of discussList indices, so position 1 opens
			// discussList[0].
			Discuss discuss = discussList.get(position - 1);
			Intent discussDetailIntent = new Intent(getActivity(), DiscussDetailActivity.class);
			// The same index that CourseDiscussHandler later reads from msg.obj.
			discussDetailIntent.putExtra("position", position - 1);
			discussDetailIntent.putExtra("Discuss", discuss);
			discussDetailIntent.putExtra("courseAuthorId", uid);
			discussDetailIntent.putExtra("hasPurchased", hasPurchased);
			getActivity().startActivity(discussDetailIntent);
		}
	}

	/**
	 * 接收讨论的点赞和回复消息，按msg.what区分，msg.obj为列表下标
	 */
	@SuppressLint("HandlerLeak")
	public final class CourseDiscussHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(LOG_TAG, "msg.what------>" + msg.what);
			Log.i(LOG_TAG, "CourseDiscussHandler discussList.size()----------->" + discussList.size());

			// Messages that arrive before any rows are loaded are dropped.
			if (discussList.size() == 0) {
				return;
			}
			switch (msg.what) {
			// what 1 marks the item as liked and adds one to its like count; msg.obj is parsed
			// through toString, so an Integer or a numeric String both work.
			case 1:
				Log.i(LOG_TAG, discussList.get(Integer.parseInt(msg.obj.toString())).toString());
				discussList.get(Integer.parseInt(msg.obj.toString())).setUp(true);
				discussList.get(Integer.parseInt(msg.obj.toString())).setUp(discussList.get(Integer.parseInt(msg.obj.toString())).getUp() + 1);
				fragmentCDyindexDiscussAdapter.changData(discussList);
				fragmentCDyindexDiscussAdapter.notifyDataSetChanged();
				break;
			// what 2 adds one to the item's reply count; any other what value changes nothing.
			case 2:
				discussList.get(Integer.parseInt(msg.obj.toString())).setFloorsCount(discussList.get(Integer.parseInt(msg.obj.toString())).getFloorsCount() + 1);
				fragmentCDyindexDiscussAdapter.changData(discussList);
				fragmentCDyindexDiscussAdapter.notifyDataSetChanged();
				break;
			}
		}

	}

}
