/*
 * Shows a course home page: a pull-to-refresh list whose header holds a three-image rotating
 * banner with dot indicators and an entry to all courses, followed by course groups loaded over
 * HTTP. The root view and header are built once and reused when the view is recreated. Course JSON
 * from the cache-aware callback is parsed with Gson into title_list and content_list, and the
 * adapter is refreshed. onResume starts a scheduler that steps the banner index back and forth and
 * posts it to a Handler that moves the pager; onPause shuts that scheduler down and unregisters
 * the network receiver, so both must stay paired.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.AllCourseActivity;
import com.dy.rcp.bean.CourseMain;
import com.dy.rcp.bean.SubCourse;
import com.dy.rcp.bean.SubjectsMain;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AdvViewPagerAdapter;
import com.dy.rcp.view.adapter.CourseMainListViewAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentMainAty extends Fragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private static final String TAG = "FragmentCourseMain";
	protected static final Logger LOGGER = LoggerFactory
			.getLogger(FragmentMainAty.class);
	private View rootView;
	private View headerView;

	private Pull2RefreshListView courseMainList;
	private CourseMainListViewAdapter courseMainListViewAdapter;
	private ArrayList<String> title_list = new ArrayList<String>();
	/**
	 * Runs parallel to title_list: index i in both lists is the same subject group, and each map
	 * in the inner list is one course with string fields keyed as in getSubCourseData.
	 */
	private ArrayList<ArrayList<Map<String, String>>> content_list = new ArrayList<ArrayList<Map<String, String>>>();
	private RelativeLayout allCourseView;
	private AdvViewPagerAdapter advViewPagerAdapter;
	private ScheduledExecutorService scheduledExecutorService;
	BroadcastReceiver mNetworkReceiver = new BaseActivity.DefaultNetworkReceiver();
	/**
	 * onCache delivers a stored response and onSuccess a fresh one; onError falls back to the
	 * cache, or, when there is none and the device is offline, empties the list and shows the
	 * no-internet view with a retry.
	 */
	protected HCallback.HCacheCallback courseMainCallBack = new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			// Ends the refresh animation first, whether or not any data follows.
			courseMainList.onRefreshComplete();
			if (null != data) {
				loadCourseMainList(data);
			}
		}
		
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			courseMainList.onRefreshComplete();
			// An empty cache counts as no cache; if the network is up the list simply keeps its
			// current content.
			if (null == cache || cache.equals("")) {
				if (!InternetUtil.hasInternet(getActivity())) {
					
					// Both lists are cleared together so the adapter never sees titles without
					// matching course lists.
					title_list.clear();
					content_list.clear();
					courseMainListViewAdapter.refreshData(title_list, content_list);
					courseMainListViewAdapter.notifyDataSetChanged();
					noInternetView.setVisibility(View.VISIBLE);
					NetTools.createInstance().onReload(new NetRecoverListener() {
						@Override
						public void onReload() {
							// Retry only refetches once connectivity is back; otherwise it just
							// shows a toast.
							if(InternetUtil.hasInternet(getActivity())) {
								getCourseMainListFromHttp();
							}else {
								ToastUtil.toastShort("当前网络不可用，请检查");
							}
						}
					},noInternetView);
				}
			}else{
				loadCourseMainList(cache);
			}
		}
		
		@Override
		public void onCache(CBase c, HResp res, String cache) throws Exception {
			if (null != cache) {
				loadCourseMainList(cache);
			}
		}
	};
	
	/**
	 * Dots taken from pointLinearLayout; the disabled dot marks the banner page currently shown.
	 */
	private ImageView[] points;
	/**
	 * Current banner page, written by ScrollTask on the scheduler thread and by setCurDot on the
	 * UI thread, both under the adv_Pager lock.
	 */
	private int currentIndex;
	private ArrayList<View> views;
	/**
	 * Replaced in onActivityCreated before the banner is built; its length sets how many pages and
	 * dots exist.
	 */
	private static int[] pics = { R.drawable.adv_1, R.drawable.adv_2,
			R.drawable.adv_3 };
	private ViewPager adv_Pager;
	/**
	 * Direction of the back-and-forth banner rotation, flipped at either end by changeOrientation.
	 */
	private boolean shiftLeft = false;
	private LinearLayout pointLinearLayout;
	private View noInternetView;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// msg.what is the page index ScrollTask already stored in currentIndex, so the
		// onPageSelected call triggered by setCurrentItem returns early in setCurDot; the dots are
		// therefore set here. The branches cover indices 0, 1 and 2 only, matching three banner
		// images.
		public void handleMessage(Message msg) {
			adv_Pager.setCurrentItem(msg.what);
			points[msg.what].setEnabled(false);
			if (msg.what == 0) {
				points[msg.what].setEnabled(false);
				points[msg.what + 1].setEnabled(true);
				points[msg.what + 2].setEnabled(true);
			}
			if (msg.what == 1) {
				points[msg.what].setEnabled(false);
				points[msg.what - 1].setEnabled(true);
				points[msg.what + 1].setEnabled(true);
			}
			if (msg.what == 2) {
				points[msg.what].setEnabled(false);
				points[msg.what - 1].setEnabled(true);
				points[msg.what - 2].setEnabled(true);
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i(TAG, "content_list count-------------->"+""+content_list.size());
	}
	/**
	 * Images are chosen before initAdv_Pager reads pics. Because rootView is cached, later calls
	 * reuse the found views; the adapter is recreated each time over the same two lists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		//配置广告轮播页
		if(Config.isSrrelAikeXue()){
		    pics = new int[]{R.drawable.adv_akx_1,R.drawable.adv_akx_2,R.drawable.adv_akx_3};
		}else{
		    pics = new int[]{R.drawable.adv_1,R.drawable.adv_2,R.drawable.adv_3};
		}
		// 初始化
		if (null == courseMainList) 
		{
			courseMainList = (Pull2RefreshListView)rootView.findViewById(R.id.coursemain_list);
		}
		if (null == noInternetView) 
		{
			noInternetView = rootView.findViewById(R.id.fragment_course_main_no_internet);
		}
		//下拉刷新的监听
		initPullToRefresh();

		// Guarded so the header is added only once; adding it on every call would stack duplicate
		// banners above the list.
		if(null == headerView){
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragmentmain_list_header,null);
			//初始化list  header的view
			adv_Pager = (ViewPager)headerView.findViewById(R.id.adv_viewpager);
			allCourseView = (RelativeLayout)headerView.findViewById(R.id.allCourseView);
            pointLinearLayout = (LinearLayout)headerView.findViewById(R.id.point_lin);
            initAdv_Pager();
            courseMainList.addHeaderView(headerView);
		}
		//添加adpter	
		courseMainListViewAdapter = new CourseMainListViewAdapter(getActivity(),title_list,content_list);
		courseMainList.setAdapter(courseMainListViewAdapter);
		allCourseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent allCourse_intent = new Intent(getActivity(),AllCourseActivity.class);
				startActivity(allCourse_intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});		
		super.onActivityCreated(savedInstanceState);
	}

	private void initPullToRefresh() {
		// Only pull-down refresh is enabled; the list never loads more pages.
		courseMainList.setCanLoadMore(false);
		courseMainList.setCanRefresh(true);
		courseMainList.setAutoLoadMore(false);
		courseMainList.setMoveToFirstItemAfterRefresh(true);
		courseMainList.setDoRefreshOnUIChanged(false);

		// 下拉刷新的回掉
		courseMainList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				getCourseMainListFromHttp();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// First call inflates without a parent; later calls hand back the same view so loaded data
		// and the header survive view recreation.
		if(this.rootView==null){
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_course_main, null);
			this.rootView = rootView;
		}else{
			// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误   
			ViewGroup parent = (ViewGroup) this.rootView.getParent(); 
			if (parent != null) { 
				parent.removeView(this.rootView);
			}
			rootView = this.rootView;
		}

		return rootView;
	}

	public void getCourseMainListFromHttp() {
		// Results arrive in courseMainCallBack, which may fire onCache and then onSuccess or
		// onError; each rebuilds the lists, so repeated delivery replaces data rather than
		// duplicating it.
		H.doGet(Config.getCourseMainListURL(), courseMainCallBack);
	}
	
	private void loadCourseMainList(String data) {
		Gson gson = new Gson();
		CourseMain courseMain = gson.fromJson(data,CourseMain.class);
		// Code 0 means success and 1 is only logged; any other code is ignored. JSON that fails to
		// parse here is not caught by this method.
		if (courseMain.getCode() == 0) {
			getSubjectsMainData(title_list, content_list, courseMain);
		} else if (1 == courseMain.getCode()) {
			LOGGER.debug("精选课程请求失败");
		}
	}
	
	//处理精选课程
	private void getSubjectsMainData(ArrayList<String> title_list,ArrayList<ArrayList<Map<String, String>>> content_list, CourseMain courseMain) 
	{
		// Clearing first lets a cached load followed by a fresh one replace the content; a null
		// data array or inner list throws and is caught below, which shows a toast.
		title_list.clear();
		content_list.clear();
		try {
			SubjectsMain[] subjectsMains = courseMain.getData();
			for (int i=0;i<subjectsMains.length;i++) 
			{
				title_list.add(subjectsMains[i].getName());
				//里面的数据显示
				getSubCourseData(content_list, subjectsMains, i);
			}
			courseMainListViewAdapter.refreshData(title_list,content_list);
			courseMainListViewAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LOGGER.debug("json异常："+e.toString());
			ToastUtil.toastShort("首页没有数据返回或者部分数据返回json解析失败");
			e.printStackTrace();
		}
	}

	/**
	 * Flattens one group's courses into 21 string-keyed fields each, only id being converted with
	 * String.valueOf; the finished list is appended so its position matches the title added just
	 * before.
	 */
	private void getSubCourseData(ArrayList<ArrayList<Map<String, String>>> content_list, SubjectsMain[] subjectsMains, int i) {
		SubCourse[] subCourses = subjectsMains[i].getList();
		ArrayList<Map<String, String>> conList = new ArrayList<Map<String, String>>();
		for (int j=0;j<subCourses.length;j++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(subCourses[j].getId()));
			map.put("name", subCourses[j].getName());
			map.put("imgs", subCourses[j].getImgs());
			map.put("startTime", subCourses[j].getStartTime());
			map.put("burden", subCourses[j].getBurden());
			map.put("burdenType", subCourses[j].getBurdenType());
			map.put("guide", subCourses[j].getGuide());
			map.put("guideNames", subCourses[j].getGuideNames());
			map.put("hasUserPurchased", subCourses[j].getHasUserPurchased());
			map.put("credit", subCourses[j].getCredit());
			map.put("totalPrice", subCourses[j].getTotalPrice());
			map.put("sectionPrice", subCourses[j].getSectionPrice());
			map.put("teachPrice", subCourses[j].getTeachPrice());
			map.put("answerPrice", subCourses[j].getAnswerPrice());
			map.put("activityPrice", subCourses[j].getActivityPrice());
			map.put("testPrice", subCourses[j].getTestPrice());
			map.put("user", subCourses[j].getUser());
			map.put("userName", subCourses[j].getUserName());
			map.put("status", subCourses[j].getStatus());
			map.put("time", subCourses[j].getTime());
			map.put("courseType", subCourses[j].getCourseType());
			conList.add(map);
		}
		content_list.add(conList);
	}
	
	@Override
	public void onPause() {
		// stop the automatic banner scrolling
		scheduledExecutorService.shutdown();

		// Registered in onResume, so unregistering here keeps the receiver paired with the visible
		// lifecycle.
		getActivity().unregisterReceiver(mNetworkReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		// A shut-down executor cannot be restarted, so each resume creates a new one; the first
		// step comes after 2 seconds, then every 3.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 改变viewPager的页面
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,TimeUnit.SECONDS);
		// Fetches only when nothing is loaded yet; otherwise existing content stays until a
		// pull-to-refresh.
		if(content_list.size()==0){
			getCourseMainListFromHttp();
		}
		
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mNetworkReceiver, intentFilter);		
	}

	/**
	 * 切换图片
	 */
	private class ScrollTask implements Runnable {
		/**
		 * With three views the index goes 0, 1, 2, then changeOrientation flips direction at 2 so
		 * it goes 1, 0, then flips again to 1, staying within 0 to size minus 1.
		 */
		public void run() {
			synchronized (adv_Pager) {
				changeOrientation();
				if (shiftLeft) {
					currentIndex--;
				} else {
					currentIndex++;
				}
				Message msg = new Message();
				msg.what = currentIndex;
				handler.sendMessage(msg); // 通过Handler切换图片
			}
		}
	}

	private void changeOrientation() {
		// Called before stepping, so the direction flips at either end before the index would
		// leave the range.
		if (currentIndex == views.size() - 1) {
			shiftLeft = true;
		} else if (currentIndex == 0) {
			shiftLeft = false;
		}
	}

	private void initAdv_Pager() {
		views = new ArrayList<View>();
		// The adapter holds this list, which is filled below before the pager is given the
		// adapter.
		advViewPagerAdapter = new AdvViewPagerAdapter(views);
		
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}

		adv_Pager.setAdapter(advViewPagerAdapter);
		adv_Pager.setOnPageChangeListener(this);
		initPoint();
	}

	private void initPoint() {
		// Takes the first pics.length children of pointLinearLayout as dots, so the layout needs
		// at least that many ImageView children; the tag carries each dot's page index for
		// onClick.
		points = new ImageView[pics.length];
		for (int i = 0; i < pics.length; i++) {
			points[i] = (ImageView) pointLinearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			points[i].setTag(i);
		}

		currentIndex = 0;
		points[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the dots in step when the user swipes the banner.
		setCurDot(arg0);
	}

	@Override
	public void onClick(View v) {
		// Only dots register this listener, and their tag is the index set in initPoint;
		// setCurView may trigger onPageSelected first, in which case the setCurDot call below
		// returns early.
		int position = (Integer) v.getTag();

		setCurView(position);
		setCurDot(position);
	}

	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}
		adv_Pager.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		synchronized (adv_Pager) {
			// Without the equality check the same dot would be disabled and then re-enabled,
			// leaving no dot marked as current.
			if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
				return;
			}
			points[positon].setEnabled(false);
			points[currentIndex].setEnabled(true);
			currentIndex = positon;
		}
	}

}
