/*
 * Shows paged search results as a pull-to-refresh course list and opens a course's detail screen
 * when a row is tapped. onCreate builds the views, then getCourseList installs a fresh list and
 * adapter and requests a page. Pull-to-refresh goes through reLoadCourse and load-more through
 * loadMoreCourseData. Every request shares one callback, whose dealData parses the JSON reply into
 * courseList and uses currentLoadState to end whichever list gesture was pending. currentPage and
 * currentLoadState must be set before each request, because the callback reads them to decide
 * whether to replace or append rows and what to finish.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.imsa.bean.Course;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseListAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewSearchDetailActivity extends BaseActivity implements
		View.OnClickListener, Pull2RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener,
		Pull2RefreshListView.OnLoadMoreListener {
	private Pull2RefreshListView courseListView;
	/**
	 * Backing data for the adapter; it is recreated in getCourseList, cleared when a page-1 reply
	 * arrives and appended to for later pages.
	 */
	public  ArrayList<Course> courseList;
	private CourseListAdapter courseAdapter;
	private int currentPage = 1;//当前页
	/**
	 * Says which gesture started the pending request: LOAD_DATA_FINISH for load-more,
	 * REFRESH_DATA_FINISH for refresh, or 0 for the first load, where neither completion call
	 * runs.
	 */
	private int currentLoadState;
	private final int currentPageize=10;
	/**
	 * Search keyword taken from the intent's "key" extra, sent with every request and handed to
	 * the adapter.
	 */
	private String topTitle ;
	private String key;
	private TextView notResultTextView;
	private View noInternetView;
	private View oldView;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	private LinearLayout topLayout;
	
	private static final String TAG = "NewSearchDetailActivity";
	private static Logger L=LoggerFactory.getLogger(NewSearchDetailActivity.class);
	private Context context;
	private TextView titleText;
	private android.widget.ImageView returnImg;
	private android.widget.ImageView searchImg;
	private View titleView;
	private static final int LOAD_DATA_FINISH = 1;
	private static final int REFRESH_DATA_FINISH = 2;
	/**
	 * Compared with the size of courseList in onError to turn load-more off; nothing in this class
	 * changes it from 100.
	 */
	private int  courseTotal=100;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.hideSoftKeyboard(this);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_course_list);
		context = this;
		initView();
		getCourseList();
	}

	/**
	 * 获得界面控件
	 */
	private void initView() {
		titleView = findViewById(R.id.title);
		titleText = (TextView) findViewById(R.id.title_text);
			
		returnImg = (android.widget.ImageView) findViewById(R.id.returnBtn);
		returnImg.setOnClickListener(this);
		noInternetView = findViewById(R.id.activity_course_list_hasinternet);

		topTitle = getIntent().getStringExtra("key");
		titleText.setText("搜索结果");
		
		searchImg = (android.widget.ImageView) findViewById(R.id.courseList_searchImg);
		searchImg.setVisibility(View.INVISIBLE);
		topLayout = (LinearLayout) findViewById(R.id.activity_course_list_contentlinear);

		loadingImage = (ImageView) findViewById(R.id.activity_course_list_anim_loading);
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		notResultTextView = (TextView) findViewById(R.id.activity_course_list_no_result);
		courseListView = (Pull2RefreshListView) findViewById(R.id.activity_course_list_pull2refresh);
		courseListView.setOnLoadListener(this);
		courseListView.setOnItemClickListener(this);
		courseListView.setOnRefreshListener(this);

	}

	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.returnBtn) {
			finish();
		}
	}

	/**
	 * Resets the screen to a new empty list and adapter, configures the pull-to-refresh behaviour,
	 * then loads the current page, which is 1 on the first call.
	 */
	public void getCourseList() {	
		
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		
		courseList = new ArrayList<Course>();
		courseAdapter = new CourseListAdapter(context);
		courseAdapter.setKey(topTitle);
		if (courseList != null) {
			courseAdapter.changeCourseList(courseList);
		}
		courseListView.setAdapter(courseAdapter);
		// 判断是否可以加载更多
		courseListView.setCanLoadMore(true);
		// 判断是否可以刷新
		courseListView.setCanRefresh(true);
		// 是否自动加载更多
		courseListView.setAutoLoadMore(true);
		// 刷新后列表是否移动到第一项
		courseListView.setMoveToFirstItemAfterRefresh(true);
		// 当列表发生变化时是否进行刷新操作
		courseListView.setDoRefreshOnUIChanged(true);
		
		asynLoadCourse();
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row position is one ahead of the courseList index, so position 1 reads
		// courseList.get(0); the detail screen receives the course id and a sliding flag of 0.
		Bundle bundle = new Bundle();
		bundle.putInt("id", courseList.get(position - 1).getId());
		bundle.putInt("sliding", 0);
		if (courseList.get(position - 1).getCourseType().equals("10")) {
			Intent courseDetail = new Intent();
			courseDetail.setClass(context, NewlyCourseDetailActivity.class);
			courseDetail.putExtras(bundle);
			context.startActivity(courseDetail);
        	((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			
			
		} else {
			Intent qb_detail = new Intent();
			qb_detail.setClass(context, NewlyCourseDetailActivity.class);
			qb_detail.putExtras(bundle);
			context.startActivity(qb_detail);
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

	}

	@Override
	public void onLoadMore() {
		loadMoreCourseData();
	}

	

	@Override
	public void onRefresh() {
		
		
		// Re-enabled because an earlier short page or a small result may have switched load-more
		// off.
		courseListView.setCanLoadMore(true);
		reLoadCourse();
	}

	/**
	 * 异步加载课程列表
	 */
	private void asynLoadCourse(){
		
		// Started only for this first load; dealData stops the animation and hides the image after
		// any parsed reply.
		loadingImage.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		System.out.println("url detail == "+ Config.searchDetail(topTitle, currentPage, 10));
		H.doGet(Config.searchDetail(topTitle, currentPage, 10), courseListCallBack);
	}
	
	/**
	 * 刷新数据
	 */
	private void reLoadCourse(){
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		
		// Page 1 together with the refresh state makes dealData clear the old rows and call
		// onRefreshComplete.
		currentPage =1;
		currentLoadState = REFRESH_DATA_FINISH;
		System.out.println("url detail == "+ Config.searchDetail(topTitle, currentPage, 10));
		H.doGet(Config.searchDetail(topTitle, currentPage, 10), courseListCallBack);
	}
	
	
	
	
	/**
	 * 加载更多
	 */
	private void loadMoreCourseData(){	
			
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		
		// The page advances before the request; onReload steps it back after a failure, so a retry
		// asks for the same page.
		currentPage=currentPage+1;
		currentLoadState = LOAD_DATA_FINISH;
		System.out.println("url detail == "+ Config.searchDetail(topTitle, currentPage, 10));
		
		H.doGet(Config.searchDetail(topTitle, currentPage, 10), courseListCallBack);
		
		
	}
	
	
	
	
	protected HCallback.HCacheCallback courseListCallBack=new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			if(data!=null)
				dealData(data);
		}

		@Override
		public void onCache(CBase c, HResp res, String cache) throws Exception {
			// Cached replies are applied only for the first page, where dealData replaces the
			// list; for a later page a cached copy would be appended to the rows already shown.
			if (currentPage == 1) {
				dealData(cache);
			} 
			
		}
		
		@Override
		public void onError(CBase c, String url, Throwable t) throws Exception {
			// Ends the pending gesture so the list leaves its loading state even though no data
			// arrived.
			if(currentLoadState==LOAD_DATA_FINISH){
				courseListView.onLoadMoreComplete();//加载完成
			}
			if(currentLoadState==REFRESH_DATA_FINISH){
				courseListView.onRefreshComplete();
			}
			if (courseList.size() ==courseTotal) {
				courseListView.setCanLoadMore(false);
			}
			
			// Swaps the content area for the no-network view, which is also handed to the reload
			// listener below.
			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			
			NetTools.createInstance().onReload(new NetRecoverListener(){

				@Override
				public void onReload() {
					L.info("onReload"+currentPage);
					
					if (InternetUtil.hasInternet(NewSearchDetailActivity.this)) {
						if(currentLoadState== LOAD_DATA_FINISH){
							// Example: page 3 fails while currentPage is 3; it drops to 2 here and
							// loadMoreCourseData raises it back to 3, so the same page is
							// requested again.
							if(currentPage != 1) {
								currentPage=currentPage-1;
							}
							loadMoreCourseData();
						}else if(currentLoadState == REFRESH_DATA_FINISH) {
							reLoadCourse();
						} else {
							reLoadCourse();
						}
						
					} else {
						ToastUtil.toastShort("当前网络不可用，请检查");
					}
				
					
				}
				
			}, noInternetView);	
		}
		
		public void dealData(String data){
			
			
			L.info("data",data);
			
			Gson allCourseGson = new Gson();
			JSONObject alljsobj = null;
			ArrayList<Course> allCourseArray=null;
			if(data!=null){
				try {
					JSONObject jobj = new JSONObject(data);
					// Only a code of 0 yields a list; any other code leaves allCourseArray null,
					// so nothing is added, though a page-1 reply still clears the list below.
					if (((Integer) jobj.get("code")).intValue() == 0) {
						alljsobj = new JSONObject(jobj.get("data").toString());
						if (!alljsobj.equals(null)) {
							allCourseArray = allCourseGson.fromJson(alljsobj
									.getJSONArray("list").toString(),
									new TypeToken<ArrayList<Course>>(){}.getType());
							L.info("allCourseArray",allCourseArray.toArray());
							
						} else {
							ToastUtil.toastShort(jobj.get("msg").toString());
						}
						
					}
					// A page-1 reply replaces the rows, while later pages are appended.
					if(currentPage==1){
						courseList.clear();
					}
					if(allCourseArray!=null)
					  courseList.addAll(allCourseArray);
					
					// With fewer than two courses in total both gestures are turned off, and an
					// empty result also shows the no-result text.
					if (courseList.size() < 2) {
						courseListView.setCanLoadMore(false);
						
						
						courseListView.setCanRefresh(false);
						// 是否自动加载更多
						courseListView.setAutoLoadMore(false);
						// 刷新后列表是否移动到第一项
						courseListView.setMoveToFirstItemAfterRefresh(false);
						// 当列表发生变化时是否进行刷新操作
						courseListView.setDoRefreshOnUIChanged(false);
	
						
						if(courseList.size()==0){
							notResultTextView.setVisibility(View.VISIBLE);
						}
						
					}
					
				} catch (JSONException e) {
					// A malformed reply is logged and the list keeps what it held; the adapter
					// update and completion calls below still run.
					e.printStackTrace();
					L.warn("CourseAllListActivity.courseListCallBack.dealData 解析课程列表数据出错  ",
							e);
				}
				
			}
			
			
			if(courseList!=null){
				courseAdapter.setKey(topTitle);
				courseAdapter.changeCourseList(courseList);
			}
			courseAdapter.notifyDataSetChanged();
			
			
			// A full page of 10, the same size passed to Config.searchDetail, means more pages may
			// follow; for example 10 rows keep load-more on and 7 rows turn it off.
			if(allCourseArray!=null&&allCourseArray.size()>=10){
				courseListView.setCanLoadMore(true);
			}else{
				courseListView.setCanLoadMore(false);
			}
			
			if (currentLoadState == LOAD_DATA_FINISH) {
				courseListView.onLoadMoreComplete();// 加载完成
			}
			
			if (currentLoadState == REFRESH_DATA_FINISH) {
				courseListView.onRefreshComplete();// 刷新完成
			}
			
			
			// Runs for every parsed reply, including refreshes and load-more, where the animation
			// was never started.
			loadingAnimation.stop();
			loadingImage.setVisibility(View.GONE);
		}
		
		
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	

}
