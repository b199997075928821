/*
 * Shows a course's learning trace in a three-page pager with a row of three dot indicators.
 * onCreate reads the course id, sets up the custom title and loading animation, then requests the
 * data. The HTTP callback parses the JSON reply and, on code 0, builds the pager adapter from its
 * data string. Page swipes and dot taps both go through setCurDot, which keeps only the current
 * dot disabled. A failure with no cached reply shows a tap-to-retry view.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.LearnTraceViewPagerAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LearningtraceActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, android.view.View.OnClickListener {

	private final Logger L = LoggerFactory.getLogger(getClass());

	private ViewPager viewpager;
	private LinearLayout pointLinearLayout;
	private LearnTraceViewPagerAdapter traceViewPagerAdapter;
	private android.widget.ImageView[] points;
	private int currentIndex;
	private Context context;
	/** 接收到的课程Id */
	private int courseId;
	/** 返回键 */
	private ImageButton returnBtn;
	/** title文本 */
	private TextView titleText;
	/** 搜索按钮 */
	private View searchImgL;
	private View noInternetView;
	/** 帧动画loading */
	private ImageView animationLoading;
	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// has to come after it, or the custom title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_learntrace);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		context = this;
		// The intent has to carry a bundle extra "Course_ID" holding an int "ID"; without that
		// bundle, getBundleExtra returns null and this line throws.
		courseId = getIntent().getBundleExtra("Course_ID").getInt("ID");
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		pointLinearLayout = (LinearLayout) findViewById(R.id.point_lin);
		initTitle();
		initView();
		loadLearnTraceData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		animationLoading = (ImageView) findViewById(R.id.loading_animation);
		// The cast needs the layout's drawable to be an AnimationDrawable. Starting it here keeps
		// loading visible until the first reply arrives.
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		animationDrawable.start();
		noInternetView = findViewById(R.id.fragment_course_main_no_internet);
		noInternetView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Restarts the animation and hides the retry view before asking again, so the
				// screen matches a first load.
				showLoading();
				loadLearnTraceData();
			}
		});
	}

	/**
	 * 初始化title
	 */
	private void initTitle() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("学习痕迹");
		returnBtn = (ImageButton) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				viewpager.removeAllViews();
				finish();
			}
		});
		searchImgL = findViewById(R.id.courseList_search);
		// INVISIBLE hides the search button but keeps its space in the title bar.
		searchImgL.setVisibility(View.INVISIBLE);

	}

	private void loadLearnTraceData() {
		// The course id goes straight after the configured URL, so that URL must already end where
		// an id value belongs. The token is appended as a query parameter and left out of the log
		// line.
		H.doGet(Config.getLearnTraceURL() + courseId + "&token=" + Dysso.getToken(), cback);
		L.info(Config.getLearnTraceURL() + courseId);
	}

	private void showLoading() {
		animationDrawable.start();
		animationLoading.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
	}

	/**
	 * 网络请求失败时显示
	 */
	private void showFailResult() {
		animationDrawable.stop();
		animationLoading.setVisibility(View.GONE);
		noInternetView.setVisibility(View.VISIBLE);
		Toast.makeText(this, "请求失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 请求结果成功后显示
	 */
	private void showSuccessResult() {
		animationDrawable.stop();
		animationLoading.setVisibility(View.GONE);
		noInternetView.setVisibility(View.GONE);
	}

	private void doCallBreakResult(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				String data = jsonobject.getString("data");
				initViewPager(data);
			} else {
				ToastUtil.toastShort(jsonobject.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.error(e.getMessage());
		}
		// Runs after success, a non-zero code and a parse error alike, so none of these cases
		// leaves the loading animation or the retry view on screen.
		showSuccessResult();
	}

	private void initViewPager(String data) {

		traceViewPagerAdapter = new LearnTraceViewPagerAdapter(getSupportFragmentManager(), data, courseId);
		viewpager.setFocusable(true);
		viewpager.setFocusableInTouchMode(true);
		viewpager.requestFocus();
		viewpager.setAdapter(traceViewPagerAdapter);
		viewpager.setOnPageChangeListener(this);
		initPoint();
	}

	private void initPoint() {
		// The indicator layout needs at least three ImageView children. The tags 0 to 2 are each
		// dot's page index, read back in onClick.
		points = new android.widget.ImageView[3];

		// 循环取得小点图片
		for (int i = 0; i < 3; i++) {
			// 得到一个LinearLayout下面的每一个子元素

			points[i] = (android.widget.ImageView) pointLinearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			points[i].setTag(i);
		}
		currentIndex = 0;
		points[currentIndex].setEnabled(false);

	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		// The tag comes from initPoint; tapping the third dot gives 2 and moves the pager to page
		// 2.
		int position = (Integer) v.getTag();
		setCurView(position);
		// onPageSelected also calls setCurDot when the page changes, and whichever call runs
		// second returns early because currentIndex already matches.
		setCurDot(position);
	}

	/**
	 * 设置当前页面的位置
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= 3) {
			return;
		}
		viewpager.setCurrentItem(position);
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurDot(int positon) {
		// For example, with currentIndex 0 and position 2, dot 2 is disabled, dot 0 is re-enabled
		// and currentIndex becomes 2.
		if (positon < 0 || positon > 2 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	/**
	 * A cached reply arrives through onCache and a fresh one through onSuccess, so
	 * doCallBreakResult can run twice and build a new adapter each time.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase base, HResp res, String data) throws Exception {
			if (data != null) {
				doCallBreakResult(data);
			}
		}

		@Override
		public void onCache(CBase base, HResp res, String cache) throws Exception {
			doCallBreakResult(cache);
		}

		@Override
		public void onError(CBase base, String cache, Throwable err) throws Exception {
			// When a cache exists, its content stays on screen and the error view is not shown.
			if (cache == null) {
				showFailResult();
			}
		}

	};
}
