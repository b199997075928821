/*
 * Shows a course's detail screen: a header with a banner of images, the course name, learner
 * count, teacher names and type tags, and below it a sliding content panel with three fragments in
 * a pager that three tabs switch between. onCreate runs initData, initView (which builds the
 * pager) and loadData in that order, and the response fills the header through detailCallBack. The
 * panel group_content slides up or down over the header. Swipes on the header and tabs, pager edge
 * events and fragment callbacks all lead to onScrollContentTop or onScrollContentBottom. While the
 * panel moves, isAnimating is set and scrolling is turned off on the pager and on each registered
 * fragment.
 */
package com.dy.rcp.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.listener.OnListenableScrollAbleListener;
import com.dy.rcp.listener.OnScrollContentListener;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.FlowLayout;
import com.dy.rcp.view.ListenablePager;
import com.dy.rcp.view.adapter.ImagePagerAdapter;
import com.dy.rcp.view.fragment.FragmentCourseCommentList;
import com.dy.rcp.view.fragment.FragmentCoursePackage;
import com.dy.rcp.view.fragment.FragmentCourseWeb;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import view.autoscrollviewpager.AutoScrollViewPager;
import view.pagerindicator.CirclePageIndicator;

/***
 * 课程详情页
 */
@SuppressLint("NewApi")
public class NewCourseDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnScrollContentListener {
	/**
	 * Used to log the raw detail payload and any failure while parsing it.
	 */
	private Logger L = LoggerFactory.getLogger(NewCourseDetailActivity.class);
	
	/**
	 * Used in the detail request URL, passed as an argument to the package fragment, and forwarded
	 * to CourseContentActivity.
	 */
	private int courseId;// 点击课程获得课程id
	
	private ImageView imgBack;// 返回键
	private TextView tv_profile;// 课程简介
	private TextView tv_comment;// 课程评论
	private TextView tv_center;// 课程内容
	private TextView tvCount;
	private TextView tvName;

	private CirclePageIndicator circlePageIndicator;
	private AutoScrollViewPager pagerBanner;

	private RelativeLayout rlt_top;
	private RelativeLayout group_head;
	private LinearLayout group_content;

	private FlowLayout fltCourseType;
	private TextView tvTeam;
	
	/**当前选中的标签页,1=课程简介，2=课程内容，3=课程评论 */ 
	private int TYPE; 
	/**
	 * The banner is built only while this is 1, and it is incremented after the first successful
	 * parse, so later successful responses skip rebuilding the banner.
	 */
	private int LOADTYPE = 1;
	
	private CourseDetail course_detail;
	/**
	 * Filled in setupPager with the three fragments; setWidgetScrollAble tells each one when
	 * scrolling is turned on or off.
	 */
	private List<OnListenableScrollAbleListener> onListenableScrollAbleListeners;
	private List<Fragment> fragments;
	private ListenablePager pagerContent;
	/**
	 * Raw screen Y of the last ACTION_DOWN on a view using controlScrollTouchListener; the
	 * matching ACTION_UP compares against it to detect a vertical swipe.
	 */
	private float y;
	
	/**课程简介课程内容课程评论之间移动的横线*/
	private View view_scroll;
	
	/**
	 * Makes onWindowFocusChanged place the panel only on the first focus, when views have been
	 * measured.
	 */
	private boolean isFirstFocus;
	/**
	 * While true, both panel-move methods return at once, so a new move never starts on top of a
	 * running one.
	 */
	private boolean isAnimating;
	/**
	 * Lets pager edge events move the panel at most once per touch: every move request clears it,
	 * and the pager's touch-down sets it again.
	 */
	private boolean isNeedToScroll;
	
	private Button btn_bottom;// 底部按钮
	private FrameLayout flt_bottom;// 底部按钮父容器


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);

		// Must run before initView, because setupPager adds to onListenableScrollAbleListeners and
		// reads courseId.
		initData();

		initView();
		
		// Runs after initView because the response callback writes straight into the views found
		// there.
		loadData();
	}

	private void initData() {
		isAnimating = false;
		isFirstFocus = true;
		isNeedToScroll = true;
		TYPE = 1;
		// Falls back to a fixed id when the intent carries no "id" extra.
		courseId = this.getIntent().getIntExtra("id", 39898);
		onListenableScrollAbleListeners = new ArrayList<OnListenableScrollAbleListener>();
	}
	
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		group_head = (RelativeLayout) findViewById(R.id.group_head);
		group_content = (LinearLayout) findViewById(R.id.group_content);
		rlt_top = (RelativeLayout) findViewById(R.id.rlt_top);

		pagerBanner = (AutoScrollViewPager) findViewById(R.id.pager_banner);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.cd_vp_point);

		tvName = (TextView) findViewById(R.id.tv_name);

		// 讲师团队
		tvTeam = (TextView) findViewById(R.id.tv_team);
		
		// 参与人数
		tvCount = (TextView) findViewById(R.id.tv_count);
		
		// 课程标签流式布局
		fltCourseType = (FlowLayout) findViewById(R.id.flt_course_type);

		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_profile = (TextView) findViewById(R.id.tv_profile);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		pagerContent = (ListenablePager) findViewById(R.id.pager_content);
		view_scroll = findViewById(R.id.view_scroll);

		btn_bottom = (Button) findViewById(R.id.btn_bottom);
		flt_bottom = (FrameLayout) findViewById(R.id.flt_bottom);
		// Kept hidden until the response says whether the user has already purchased the course.
		flt_bottom.setVisibility(View.GONE);


		// The panel stays invisible until onWindowFocusChanged has positioned it and fades it in.
		group_content.setAlpha(0);

		// This listener consumes ACTION_DOWN, so normal clicks would not fire on these views; for
		// the tabs it calls performClick itself, and the onClick registrations below supply the
		// handler.
		group_content.setOnTouchListener(controlScrollTouchListener);
		group_head.setOnTouchListener(controlScrollTouchListener);
		tv_profile.setOnTouchListener(controlScrollTouchListener);
		tv_comment.setOnTouchListener(controlScrollTouchListener);
		tv_center.setOnTouchListener(controlScrollTouchListener);

		tv_profile.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_center.setOnClickListener(this);
		imgBack.setOnClickListener(this);

		setupPager();
	}
	
	private void loadData() {
		// courseId is added straight after the base URL, followed by the SSO token as a token
		// parameter.
		org.cny.awf.net.http.H.doGet(
				Config.getCourseDetailURL() + courseId + "&token="
						+ Dysso.getToken(), detailCallBack);
	}
	
	HCallback.HCacheCallback detailCallBack = new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase call, HResp response, String data) throws Exception {
			dealData(data);
		}
		
		@Override
		public void onError(CBase call, String cache, Throwable err) throws Exception {

		}
		
		public void dealData(String data) {
			Gson gson = new Gson();
			try {
				JSONObject jsonObject = new JSONObject(data);
				// A code of 0 means success; any other code shows the server's msg as a toast and
				// leaves the header unchanged.
				if (jsonObject.getInt("code") == 0) {
					String detailData = jsonObject.get("data").toString();
					L.info("detailData is " + detailData);
					course_detail = gson.fromJson(detailData,CourseDetail.class);
					tvName.setText(course_detail.getName());
					// A joinCnt of 25, for example, shows as "25 人在学习".
					tvCount.setText(course_detail.getJoinCnt() + " 人在学习");
					
					// Only users who have not purchased the course see the bottom bar, labelled
					// "参与课程".
					if (!course_detail.isHasUserPurchased()) {
						btn_bottom.setText("参与课程");
						flt_bottom.setVisibility(View.VISIBLE);
					} else {
						flt_bottom.setVisibility(View.GONE);
					}
					
					tvTeam.setText("老师团队：");
					// Each teacher's uname is added after the label with a trailing space.
					for (int i = 0; i < course_detail.getGuideNames().size(); i++) {
						tvTeam.append(course_detail.getGuideNames().get(i).getUname() + " ");
					}
					
					// 课程标签流式布局
					fltCourseType.removeAllViews();
					// With no types, no tags are shown. Each code becomes a tag through
					// getStringByType, so an unknown code gives a tag with an empty label.
					if (course_detail.getAllType() != null) {
						for (int i = 0; i < course_detail.getAllType().length; i++) {
							TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_tv_course_detail, null);
							tv.setText(getStringByType(course_detail.getAllType()[i]));
							fltCourseType.addView(tv);
						}
					}
					
					if (LOADTYPE == 1) {
						String imgs = course_detail.getImgs();
						// imgs holds comma-separated image entries; "a.jpg,b.jpg" gives a list of
						// two for the banner adapter.
						String[] pics = imgs.split(",");
						ArrayList<String> imageIdList = new ArrayList<String>();
						for (int i = 0; i < pics.length; i++) {
							imageIdList.add(pics[i]);
						}
						pagerBanner.setAdapter(new ImagePagerAdapter(NewCourseDetailActivity.this,
								imageIdList).setInfiniteLoop(true));
						circlePageIndicator.setViewPager(pagerBanner);
						// The banner advances every 2000 ms.
						pagerBanner.setInterval(2000);
						pagerBanner.startAutoScroll();
						pagerBanner.setAdapter(new ImagePagerAdapter(NewCourseDetailActivity.this, imageIdList));
						circlePageIndicator.setViewPager(pagerBanner);
						pagerBanner.setInterval(2000);
						LOADTYPE++;
					}
					
				} else {
					String msg = jsonObject.get("msg").toString();
					ToastUtil.toastShort(msg);
				}
			} catch (JSONException e) {
				L.warn("解析课程头部数据失败", e);
			} catch (Exception e) {
				// Any other exception, such as a missing field, is logged here too. Views set
				// before the failure keep their new values.
				L.warn("解析课程详情返回的json数据失败", e);
			}
		}
	};

	/**
	 * Handles the join-course response. Success and the "你已经参与过这门课程" message both go on to
	 * differentToast; any other message is shown as a toast. It reads course_detail, so the detail
	 * response must have been parsed first.
	 */
	protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase call, String cache, Throwable err) throws Exception {
			ToastUtil.toastShort("当前网络不可用，请检查");

		}

		@Override
		public void onSuccess(CBase call, HResp response, String data) throws Exception {
			dealData(data);

		}

		public void dealData(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.getInt("code") == 0) {
					ToastUtil.toastShort("参与课程成功");
					differentToast();
				} else {
					String msg = jsonObject.get("msg").toString();
					if (!msg.equals("你已经参与过这门课程")) {
						ToastUtil.toastShort(msg);
					} else {
						differentToast();
					}
				}
			} catch (JSONException e) {
				L.warn("参与课程失败", e);

			}
		}

		@SuppressLint("SimpleDateFormat")
		private void differentToast() {
			// Parses startTime as "yyyy-MM-dd HH:mm:ss". If parsing fails, startCal keeps the time
			// it was created, which is not earlier than currentCal, so the "not started" toast is
			// shown.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar currentCal = Calendar.getInstance();
			
			Calendar startCal = Calendar.getInstance();
			try {
				startCal.setTime(dateFormat.parse(course_detail.getStartTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (startCal.getTimeInMillis() < currentCal.getTimeInMillis()) {
				// 开课时间已到，直接跳转到课程页面
				Intent intent = new Intent(NewCourseDetailActivity.this,
						CourseContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ID", courseId);
				bundle.putString("courseName", course_detail.getName());
				bundle.putInt("uid", course_detail.getUser());
				// CourseContentActivity receives its values inside one Bundle stored under
				// "Course_ID", not as separate extras.
				intent.putExtra("Course_ID", bundle);
				startActivity(intent);
			} else {
				ToastUtil.toastShort("开课时间还没到");
			}
		}
	};
	
	private View.OnTouchListener controlScrollTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// ACTION_DOWN records the start Y and fires the tab click. It returns true so that
			// this view also receives the ACTION_UP.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				y = motionEvent.getRawY();
				if (view == tv_profile) {
					tv_profile.performClick();
				} else if (view == tv_center) {
					tv_center.performClick();
				} else if (view == tv_comment) {
					tv_comment.performClick();
				}

				return true;
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				// A swipe counts when the vertical travel is more than a twentieth of the screen
				// height (integer division). On a 1920 px screen that is 96 px: dragging down more
				// than 96 px moves the panel down, and dragging up more than 96 px moves it up.
				if (motionEvent.getRawY() - y > (ScreenUtil.getScreenHeight(NewCourseDetailActivity.this) / 20)) {
					onScrollContentBottom();
				}
				if (y - motionEvent.getRawY() > (ScreenUtil.getScreenHeight(NewCourseDetailActivity.this) / 20)) {
					onScrollContentTop();
				}
			}
			return false;
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus comes after layout, so the heights and widths read below are real.
		if (isFirstFocus) {
			isFirstFocus = false;
			// Starts the panel 60 dp below the header, then fades it in over 200 ms.
			group_content.setY(group_head.getHeight() + ScreenUtil.dip2px(
					this, 60));
			group_content.animate()
					.alphaBy(0.0f)
					.alpha(1.0f)
					.setDuration(200)
					.start();
			// The underline is as wide as the centre tab and 3 dp tall, aligned to its bottom, and
			// starts under the profile tab to match TYPE 1.
			RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(
					tv_center.getWidth(), ScreenUtil.dip2px(this, 3));
			scrollParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_center);
			view_scroll.setLayoutParams(scrollParam);
			view_scroll.setX(tv_profile.getX());
			view_scroll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The order the fragments are added sets the page indexes 0, 1 and 2, which the tabs and TYPE
	 * (index plus one) depend on.
	 */
	private void setupPager() {
		fragments = new ArrayList<Fragment>();
		FragmentCourseWeb fragmentCourseWeb = new FragmentCourseWeb();
		fragmentCourseWeb.setOnScrollContentListener(this);
		onListenableScrollAbleListeners.add(fragmentCourseWeb);

		FragmentCoursePackage fragmentCoursePackage = new FragmentCoursePackage();
		fragmentCoursePackage.setOnScrollContentListener(this);
		onListenableScrollAbleListeners.add(fragmentCoursePackage);
		// Only the package fragment is given courseId as an argument.
		Bundle bundle = new Bundle();
		bundle.putInt("courseId", courseId);
		fragmentCoursePackage.setArguments(bundle);

		FragmentCourseCommentList fragmentCourseCommentList = new FragmentCourseCommentList();
		fragmentCourseCommentList.setOnScrollContentListener(this);
		onListenableScrollAbleListeners.add(fragmentCourseCommentList);

		fragments.add(fragmentCourseWeb);
		fragments.add(fragmentCoursePackage);
		fragments.add(fragmentCourseCommentList);

		pagerContent
				.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

					@Override
					public Fragment getItem(int position) {
						return fragments.get(position);
					}

					@Override
					public int getCount() {
						return fragments.size();
					}

					// This empty override skips the detach that FragmentPagerAdapter does by
					// default, so pages stay attached when they leave the offscreen range.
					@Override
					public void destroyItem(ViewGroup container, int position,
							Object object) {
					}
				});
		pagerContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Maps page index 0–2 to TYPE 1–3, refreshes the tabs, and moves the panel up.
			@Override
			public void onPageSelected(int position) {
				TYPE = position + 1;
				refreshType();
				onScrollContentTop();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		pagerContent
				.setOnPagerVerticalScrollListener(new ListenablePager.OnPagerVerticalScrollListener() {

					// When the pager's content reaches its top edge, the panel moves down, at most
					// once per touch because the move clears isNeedToScroll.
					@Override
					public void onPagerScrollToTop() {
						if (isNeedToScroll) {
							onScrollContentBottom();
						}
					}

					@Override
					public void onPagerScrollToBottom() {
						if (isNeedToScroll) {
							onScrollContentTop();
						}
					}

					@Override
					public void onPagerTouchDown() {
						isNeedToScroll = true;
					}
				});
	}

	/**
	 * Colours the selected tab title_bg and the other two font_gray, then slides the underline to
	 * the selected tab's x over 200 ms. A TYPE outside 1–3 changes nothing.
	 */
	private void refreshType() {
		switch (TYPE) {
		case 1:
			tv_profile.setTextColor(getResources().getColor(R.color.title_bg));
			tv_center.setTextColor(getResources().getColor(R.color.font_gray));
			tv_comment.setTextColor(getResources().getColor(R.color.font_gray));
			view_scroll.animate().translationX(tv_profile.getX())
					.setDuration(200).start();
			break;
		case 2:
			tv_profile.setTextColor(getResources().getColor(R.color.font_gray));
			tv_center.setTextColor(getResources().getColor(R.color.title_bg));
			tv_comment.setTextColor(getResources().getColor(R.color.font_gray));
			view_scroll.animate().translationX(tv_center.getX()).setDuration(200)
					.start();
			break;
		case 3:
			tv_profile.setTextColor(getResources().getColor(R.color.font_gray));
			tv_center.setTextColor(getResources().getColor(R.color.font_gray));
			tv_comment.setTextColor(getResources().getColor(R.color.title_bg));
			view_scroll.animate().translationX(tv_comment.getX()).setDuration(200)
					.start();
			break;

		default:
			break;
		}
	}

	/**
	 * Each tab moves the panel up, switches the page and sets TYPE. When the page actually
	 * changes, onPageSelected repeats the same update.
	 */
	@Override
	public void onClick(View v) {
		if (v == tv_profile) {
			onScrollContentTop();
			pagerContent.setCurrentItem(0);
			TYPE = 1;
			refreshType();
		} else if (v == tv_center) {
			onScrollContentTop();
			pagerContent.setCurrentItem(1);
			TYPE = 2;
			refreshType();
		} else if (v == tv_comment) {
			onScrollContentTop();
			pagerContent.setCurrentItem(2);
			TYPE = 3;
			refreshType();
		}else if (v == imgBack) {
			this.finish();
		}
	}

	@Override
	public void onScrollContentTop() {
		isNeedToScroll = false;
		// Does nothing if the panel already sits just under rlt_top or a move is running;
		// otherwise it clears the translation over 150 ms.
		if ((group_content.getY() == (rlt_top.getY() + rlt_top.getHeight()))
				|| isAnimating) {
			return;
		}
		group_content.animate()
				.translationY(0)
				.setDuration(150)
				.setListener(animatorListener)
				.start();
	}

	@Override
	public void onScrollContentBottom() {
		isNeedToScroll = false;
		// Returns early when the panel's Y equals the header height plus 60 dp, or while a move
		// runs; otherwise it animates the translation to the header height plus 10 dp over 150 ms.
		if ((group_content.getY() == group_head.getHeight()
				+ ScreenUtil.dip2px(NewCourseDetailActivity.this, 60))
				|| isAnimating) {
			return;
		}
		group_content
				.animate()
				.translationY(
						group_head.getHeight() + ScreenUtil.dip2px(this, 10))
				.setDuration(150)
				.setListener(animatorListener)
				.start();
	}

	/** 动画期间禁止内容滚动 */
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

		// Set when either panel move starts, so further move requests are ignored and no content
		// can scroll until it ends.
		@Override
		public void onAnimationStart(Animator animator) {
			isAnimating = true;
			setWidgetScrollAble(false);
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			// Turns scrolling back on when the move ends. A cancelled move does not do this,
			// because onAnimationCancel is empty.
			isAnimating = false;
			setWidgetScrollAble(true);
		}

		@Override
		public void onAnimationCancel(Animator animator) {
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
		}
	};

	/**
	 * Sets the pager first, then tells each registered fragment in the order they were added.
	 */
	private void setWidgetScrollAble(boolean isScrollAble) {
		pagerContent.setIsScrollAble(isScrollAble);
		for (int i = 0; i < onListenableScrollAbleListeners.size(); i++) {
			onListenableScrollAbleListeners.get(i).onScrollAbleChanged(
					isScrollAble);
		}
	}
	
	/**根据type的值判断需要显示的数据
	 */
	public String getStringByType(String type){
		// Maps the codes "10" through "70" to their labels; any other code returns an empty
		// string. type must not be null, since equals is called on it.
		String string = "";
		if (type.equals("10")) {
			string = "教学";		}
		else if (type.equals("20")) {
			string = "在线答疑";
		}
		else if (type.equals("25")) {
			string = "实时答疑";
		}
		else if (type.equals("30")) {
			string = "评测";
		} 
		else if (type.equals("40")) {
			string = "章节";
		} 
		else if (type.equals("50")) {
			string = "活动";
		} 
		else if (type.equals("60")) {
			string = "题目";
		} 
		else if (type.equals("70")) {
			string = "试卷";
		}
		return string;
	}
	
	
}
