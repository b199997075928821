/*
 * Shows a paged list of course notes in a lazily loaded fragment, fetching pages over HTTP and
 * rendering them through an adapter. onCreate reads the course, author, type and purchase values
 * from the activity intent. onCreateView inflates and wires the views once, then registers a
 * handler with the application. lazyLoad issues the first request once the view is prepared and
 * visible. Pull-to-refresh resets curPage to 1 and load-more advances it; both go through
 * loadRequest to one shared callback, which parses each response into courseNoteArray, the list
 * the adapter was built with.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.FragmentCDyIndexWeiboAdapter;
import com.dy.rcpsdk.R;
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

/**
 * Holds paging state in fields shared by the list listeners, the HTTP callback and the message
 * handler, all used from the same handler-driven code.
 */
public class FragmentCourseNote extends LazyFragment {

	private Logger logger = LoggerFactory.getLogger(FragmentCourseNote.class);
	
	private FragmentCDyIndexWeiboAdapter courseNoteAdapter;
	private Pull2RefreshListView courseNoteListView;
	private View rootView;
	private LinearLayout topLayout;
	private View noInternetView;
	private FragmentActivity context;
	private final int LOAD_MORE_DATA = 11;
	private final int REFRESH_DATA = 10;
	/**
	 * Records whether the request in flight is a refresh or a load-more, so the callback completes
	 * the matching list indicator and, on error, rolls back curPage.
	 */
	private int CURRENT_OPEATION = REFRESH_DATA;
	private ArrayList<CDyItem> courseNoteArray = new ArrayList<CDyItem>();
	private int curPage = 1;
	private int pageSize = 10;
	/**
	 * Set on every view creation so that only the first loadRequest afterwards shows the loading
	 * animation.
	 */
	private boolean isFirst = false;
	/**
	 * Type of the notes currently shown; lazyLoad compares it with the intent's type to decide
	 * whether to reload.
	 */
	private int curType = 1;
	private CourseNoteHandler courseHandler;
	private RCPApp shareHandler;
	private int uid;
	public int type = 1;
	public boolean isPrepared;
	private AnimationDrawable animationDrawable;
	private TextView cdy_tip;
	/**
	 * Set when cached page-one data was displayed, so onError keeps that data instead of switching
	 * to the no-internet view.
	 */
	private boolean hasReadCache;
	private boolean hasPurchased;
	private int courseId;
	private org.cny.awf.view.ImageView animation_loading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curType = getActivity().getIntent().getIntExtra("type", 1);
		uid =  getActivity().getIntent().getIntExtra("courseAuthorId", 0);
		courseId =  getActivity().getIntent().getIntExtra("courseId", 0);
		hasPurchased =  getActivity().getIntent().getBooleanExtra("hasPurchased", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		logger.info("onCreateView note view------");
		// rootView is reused across view recreations and must be detached from its old parent, or
		// returning it to a new container throws IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.course_dynamic_index_fragment_discuss, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		context = getActivity();
		// Every lookup in initView is null-guarded, so a reused rootView keeps its existing
		// adapter and loaded notes.
		initView();
		isFirst = true;
		hasReadCache = false;
		shareHandler = (RCPApp) getActivity().getApplication();
		courseHandler = new CourseNoteHandler();
		shareHandler.setHandler(courseHandler);
		isPrepared = true;
		return rootView;
	}
	
	@Override
	protected void lazyLoad(){
		if (isPrepared && isVisible){
			type = getActivity().getIntent().getIntExtra("type", 1);
			logger.info("cur type:"+curType);
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			// Reloads from page 1 only when nothing is loaded yet or the type has changed;
			// otherwise returning to the fragment keeps the current list.
			if (courseNoteArray.size() == 0 || curType!=type) {
				curType = type;
				curPage=1;
				loadRequest();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		lazyLoad();
	}
	
	private void initView() {
		if (noInternetView == null) {
			noInternetView = rootView.findViewById(R.id.course_dynamic_index_fragment_discuss_no_internet);
		}
		if (topLayout == null) {
			topLayout = (LinearLayout) rootView.findViewById(R.id.course_dynamic_index_fragment_discuss_top);
		}
		if (animation_loading == null ) {
			animation_loading = (org.cny.awf.view.ImageView) rootView.findViewById(R.id.cdy_index_discuss_load_animation);
		}
		if (animationDrawable == null ) {
			// Depends on animation_loading having been looked up just above.
			animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
		}
		
		if(cdy_tip == null) {
			cdy_tip = (TextView) rootView.findViewById(R.id.cdy_discuss_tip);
			
		}
		if (courseNoteListView == null) {
			courseNoteListView = (Pull2RefreshListView) rootView.findViewById(R.id.course_dynamic_index_discuss_list);
			// The list is recreated only together with the list view, before the adapter receives
			// it, so the adapter and the callback share one list.
			courseNoteArray = new ArrayList<CDyItem>();
			courseNoteAdapter = new FragmentCDyIndexWeiboAdapter(context, courseNoteArray, 1,  uid, hasPurchased);
			courseNoteListView.setAdapter(courseNoteAdapter);
			courseNoteListView.setCanLoadMore(true);
			courseNoteListView.setCanRefresh(true);
			courseNoteListView.setAutoLoadMore(true);
			courseNoteListView.setMoveToFirstItemAfterRefresh(true);
			courseNoteListView.setDoRefreshOnUIChanged(false);
			courseNoteListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					courseNoteListView.setCanLoadMore(true);
					CURRENT_OPEATION = REFRESH_DATA;
					curPage=1;
					loadRequest();
				}
			});
			courseNoteListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					CURRENT_OPEATION = LOAD_MORE_DATA;
					// For example, while showing page 1 this requests page 2; if that request
					// fails, onError steps curPage back to 1.
					curPage += 1;
					loadRequest();
				}
			});
			// Stays hidden until stopAnimation reveals it after the first data arrives.
			courseNoteListView.setVisibility(View.GONE);
		}
	}
	
	public void loadRequest(){
		if (isFirst) {
			animation_loading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			isFirst = false;
		}
		// Type 1 requests the "LIST" endpoint and any other type requests "LIST_OWN"; both are
		// paged by curPage and pageSize and scoped to courseId.
		if(type == 1){
			logger.info("loadRequest  type =1");
			H.doGet(Config.getCDynamicReqURL("NOTE", "LIST", curPage, pageSize, courseId), noetCb);
		}else{
			logger.info("loadRequest  type =2");
			H.doGet(Config.getCDynamicReqURL("NOTE", "LIST_OWN", curPage, pageSize, courseId), noetCb);
		}
	}
	
	private void stopAnimation() {
		animationDrawable.stop();
		animation_loading.setVisibility(View.GONE);
		courseNoteListView.setVisibility(View.VISIBLE);
	}

	@SuppressLint("HandlerLeak")
	public final class CourseNoteHandler extends android.os.Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With no notes loaded there is no position to update, so the message is dropped.
			if (courseNoteArray.size() == 0) {
				return;
			}
			int type = msg.what;
			// msg.obj carries the list position of the affected note
			switch (type) {
			case 1:
				logger.info("接收到消息");
				// Uses the string form of msg.obj; a non-numeric value throws
				// NumberFormatException, and only the upper bound of the index is checked.
				int index = Integer.parseInt(msg.obj.toString());
				if (index < courseNoteArray.size()) {
					courseNoteArray.get(index).setIsUp(true);
					courseNoteArray.get(index).setUp(courseNoteArray.get(index).getUp() + 1);
					courseNoteAdapter.changData(courseNoteArray);
					courseNoteAdapter.notifyDataSetChanged();
				}
				break;
				
			case 2:
				int index2 = Integer.parseInt(msg.obj.toString());
				if (index2 < courseNoteArray.size()) {
					courseNoteArray.get(index2).setFloorsCount(courseNoteArray.get(index2).getFloorsCount() + 1);
					courseNoteAdapter.changData(courseNoteArray);
					courseNoteAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

	}

	protected HCallback.HCacheCallback noetCb = new HCallback.HCacheCallback() {

		@Override
		public void onCache(CBase base, HResp response) throws Exception {
			String data = base.readCahce(response);
			// Cached data is applied only for page 1, so a cached later page is never appended.
			if (data != null && curPage == 1) {
				hasReadCache = true;
				logger.debug("course note cache data : {}", data);
				doProcess(data);
				stopAnimation();
			}
		}

		@Override
		public void onSuccess(CBase base, HResp response, String data) throws Exception {
			if (data != null) {
				logger.debug("course note success data : {}", data);
				doProcess(data);
				stopAnimation();
			}
		}

		@Override
		public void onError(CBase base, String cache, Throwable err) throws Exception {
			// The no-internet view replaces the list only when nothing is shown; its reload
			// listener calls lazyLoad, which reloads because the list is empty.
			if (!hasReadCache && courseNoteArray.size() == 0) {
				animationDrawable.stop();
				animation_loading.setVisibility(View.GONE);
				noInternetView.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.GONE);
				NetTools.createInstance().onReload(new NetRecoverListener() {
					@Override
					public void onReload() {
						if (InternetUtil.hasInternet(getActivity())) {
							lazyLoad();
						}
					}
				}, noInternetView);
			}
			if (CURRENT_OPEATION == LOAD_MORE_DATA) {
				// Steps back so the next load-more requests the same page again.
				curPage -= 1;
				courseNoteListView.onLoadMoreComplete();
			}
			if (CURRENT_OPEATION == REFRESH_DATA) {
				courseNoteListView.onRefreshComplete();
			}
			if (!InternetUtil.hasInternet(getActivity())) {
				ToastUtil.toastShort("当前网络不可用，请检查");
			}
		}
		
		private void doProcess(String data){
			try {
				JSONObject obj = new JSONObject(data);
				Gson gson = new Gson();
				// Clearing happens before the code check and parsing, so a page-1 response that
				// fails or has a non-zero code leaves the list empty.
				if (curPage == 1 ) {
					courseNoteArray.clear();
				}
				if (obj.getInt("code") == 0) {
					JSONObject dataObj = obj.getJSONObject("data");
					ArrayList<CDyItem> resultList = gson.fromJson(dataObj.getString("list"), new TypeToken<ArrayList<CDyItem>>() {}.getType());
					courseNoteArray.addAll(resultList);
					// For example, with pageSize 10, curPage 3 and total 25, 30 >= 25 turns
					// load-more off; onRefresh turns it back on.
					if (pageSize * curPage >= dataObj.getInt("total")) {
						courseNoteListView.setCanLoadMore(false);
					}
					courseNoteAdapter.changData(courseNoteArray);
					courseNoteAdapter.notifyDataSetChanged();
				}else {
					ToastUtil.toastShort(obj.getString("msg"));
				}
			} catch (Exception e) {
				logger.info("error:" + e.getMessage());
				e.printStackTrace();
			}
			// Completes the indicator whether or not parsing succeeded, so the list never stays
			// stuck in its loading state.
			if (CURRENT_OPEATION == LOAD_MORE_DATA) {
				courseNoteListView.onLoadMoreComplete();
			}else {
				courseNoteListView.onRefreshComplete();
			}
			// The empty-list tip text depends on type: type 1 gets the course-notes message and
			// any other type gets the own-notes message.
			if(courseNoteArray.size() == 0){
				cdy_tip.setText(type==1 ?  "该课程没有笔记数据" : "该课程没有我的笔记数据");
				cdy_tip.setVisibility(View.VISIBLE);
			}else{
				cdy_tip.setVisibility(View.GONE);
			}
		}
	};
	
	
	
}
