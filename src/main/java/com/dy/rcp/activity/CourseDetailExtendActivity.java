/*
 * Shows a course's directory, review and Q&A pages in a three-page ViewPager, under tab labels
 * with a sliding cursor image, plus one action button. The button's label and click handler depend
 * on whether the user has joined or bought the course and whether it is free. Starting values come
 * from the launching intent. The button switches to the enter handler once hasPurchased becomes
 * true, either from the free-join HTTP reply or from an order_result_action local broadcast.
 * Joining is refused when the intent's uid equals the signed-in user's id, and leaving by the back
 * arrow or back key returns hasPurchased to the caller as RESULT_OK.
 */
package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.CourseDetailExtendAdapter;
import com.dy.rcp.view.fragment.FragmentCourseAQ;
import com.dy.rcp.view.fragment.FragmentCourseDirectory;
import com.dy.rcp.view.fragment.FragmentCourseReviews;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class CourseDetailExtendActivity extends BaseFragmentActivity {
	private TextView tittleBarText;
	private ImageView backImageView;
	private ImageView menuImageView;
	private TextView directory;
	private TextView reviews;
	private TextView ask;
	private ImageView cursorIv;
	private ViewPager mViewPager;
	/**
	 * Left margin of the cursor inside one tab's third of the screen; set by init_cursor and read
	 * again by the page-change listener.
	 */
	private int offSet = 0;
	private int bmpW;
	/**
	 * Selected page index, where 0 is directory, 1 is reviews and 2 is Q&A; seeded from the
	 * intent's checkedId.
	 */
	private int currIndex = 0;
	private Bundle bundlecheck;
	public int checkId;
	public int courseId;
	public int uid;
	private Button btn_enter;

	private CourseDetailExtendAdapter mAdapter;
	private FragmentCourseDirectory fragmentDetailDirectory;// 目录界面
	private FragmentCourseReviews fragmentReviews; // 点评界面
	private FragmentCourseAQ fragmentAsk; // 问答界面
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private boolean hasPurchased;
	private boolean isFree;
	private CourseDetail courseDetail;
	private LoadingDialog loadingDialog;
	private Context context;
	private Dysso sso;
	private BroadcastReceiver buyReceiver;

	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.course_detail_extend_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.item_titlebar);

		// 获取你想显示的界面checkId--目录0--点评1--问答2
		bundlecheck = this.getIntent().getExtras();
		// The launching intent must carry extras, and checkedId is expected to be 0, 1 or 2 so the
		// starting page, cursor position and highlighted label agree.
		currIndex = checkId = bundlecheck.getInt("checkedId");
		courseId = bundlecheck.getInt("courseId");
		uid = bundlecheck.getInt("uid");
		hasPurchased = bundlecheck.getBoolean("hasPurchased");
		isFree = bundlecheck.getBoolean("isFree", false);
		courseDetail = (CourseDetail) bundlecheck.getSerializable("detail");
		context = this;
		initLoadingDialog();
		if (sso == null) {
			sso = Dysso.createInstance(this);
		}
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter("order_result_action");
		// Flips the button to the enter handler when another screen, or this one, reports a
		// successful order on order_result_action.
		buyReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The guard means only the first true result acts. The broadcast this activity
				// sends from sendBroadCast arrives after hasPurchased is already true, so it
				// changes nothing here.
				if (!hasPurchased) {
					hasPurchased = intent.getBooleanExtra("order_result", false);
					if (hasPurchased) {
						btn_enter.setOnClickListener(new enterClickListener());
						updateBtn();
					}
				}
			}
			
		};
		// Registered here and unregistered in onDestroy, so each activity instance holds one
		// registration for its lifetime.
		localBroadcastManager.registerReceiver(buyReceiver, filter);
		init();
	}

	/**
	 * 获取控件 给控件添加事件
	 */
	public void init() {
		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		tittleBarText.setText("课程详情");
		backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same result as the back key, so the caller learns of a purchase made on this
				// screen whichever way the user leaves.
				Intent data = new Intent();
				data.putExtra("hasPurchased", hasPurchased);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		menuImageView = (ImageView) findViewById(R.id.menuImg);
		menuImageView.setVisibility(View.GONE);
		btn_enter = (Button) findViewById(R.id.btn_enter);
		
		
		directory = (TextView) findViewById(R.id.cd_directory);
		reviews = (TextView) findViewById(R.id.cd_reviews);
		ask = (TextView) findViewById(R.id.cd_ask);

		// Each tab label jumps straight to its fixed page index.
		directory.setOnClickListener(new ViewPagerOnClickListener(0));
		reviews.setOnClickListener(new ViewPagerOnClickListener(1));
		ask.setOnClickListener(new ViewPagerOnClickListener(2));
		// Owned courses get the enter handler and a study label; unowned ones get the join
		// handler, with the free label when isFree and the buy label otherwise.
		if (hasPurchased) {
			btn_enter.setOnClickListener(new enterClickListener());
			if (isFree) {
				btn_enter.setText("免费学习");
			} else {
				btn_enter.setText("开始学习");
			}
		} else {
			if (isFree) {
				btn_enter.setText("免费学习");
			} else {
				btn_enter.setText("购买课程");
			}
			btn_enter.setOnClickListener(new JoinOnClickListener());
		}

		cursorIv = (ImageView) findViewById(R.id.cd_cursor);
		// Must run before the page-change listener is created below, because that listener
		// captures offSet and bmpW when it is constructed.
		init_cursor();

		fragmentDetailDirectory = new FragmentCourseDirectory();
		fragmentList.add(fragmentDetailDirectory);
		fragmentReviews = new FragmentCourseReviews();
		fragmentList.add(fragmentReviews);
		fragmentAsk = new FragmentCourseAQ();
		fragmentList.add(fragmentAsk);

		// 把课程id和uid放入intent
		this.getIntent().putExtra("courseId", courseId);
		this.getIntent().putExtra("uid", uid);

		mAdapter = new CourseDetailExtendAdapter(getSupportFragmentManager(), fragmentList);
		mViewPager = (ViewPager) findViewById(R.id.cd_ViewPager);
		mViewPager.setAdapter(mAdapter);
		// The page is set before the listener is attached, so no cursor animation runs for the
		// initial page; init_cursor has already placed the cursor there.
		mViewPager.setCurrentItem(checkId);
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; auto-repeat events from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent data = new Intent();
			data.putExtra("hasPurchased", hasPurchased);
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化 标签动画 3个
	 */
	private void init_cursor() {
		// 获取图片的原始宽度
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.meitu).getWidth();
		// 得到屏幕分辨率
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Each tab owns screenW / 3 pixels, and the cursor is centred in it. With a 1080-pixel
		// screen and a 60-pixel image, offSet = (360 - 60) / 2 = 150 and one step is 150 * 2 + 60
		// = 360, so page 2 puts the cursor at x = 2 * 360 + 150 = 870.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// 得到屏幕宽
		int screenW = displayMetrics.widthPixels;
		// 设置图片偏移量
		offSet = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW, 0);
		// 设置动画平移的距离
		int one = offSet * 2 + bmpW;
		// 设置游标的参数
		LinearLayout.LayoutParams imagParam = (LinearLayout.LayoutParams) cursorIv
				.getLayoutParams();
		 cursorIv.setLayoutParams(imagParam);
		// 设置游标图片的初始位置
		cursorIv.setX(currIndex * one + offSet);
		// Colours the starting label to match the page chosen from the intent.
		changeBg(currIndex);
	}

	/**
	 * 根据fragment切换 更新控件
	 * 
	 * @param index
	 */
	public void changeBg(int index) {
		// Highlights the label at index and greys the other two; any index other than 0, 1 or 2
		// leaves every colour as it was.
		switch (index) {
		case 0:
			directory
					.setTextColor(getResources().getColor(R.color.title_bg));
			reviews.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 1:
			directory.setTextColor(getResources().getColor(R.color.fontgrey));
			reviews.setTextColor(getResources().getColor(R.color.title_bg));
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 2:
			directory.setTextColor(getResources().getColor(R.color.fontgrey));
			reviews.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setTextColor(getResources().getColor(R.color.title_bg));
			break;
		}
	}

	private class ViewPagerOnClickListener implements OnClickListener {
		private int index = 0;

		public ViewPagerOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// When the index differs from the current page, setCurrentItem also triggers
			// onPageSelected, which moves the cursor. The direct changeBg call covers a tap on the
			// tab that is already showing.
			mViewPager.setCurrentItem(index);
			changeBg(index);
		}
	}

	private class OnViewPageChangeListener implements OnPageChangeListener {
		/**
		 * Computed once when init() builds this listener, so it uses the offSet and bmpW that
		 * init_cursor set just before.
		 */
		int one = offSet * 2 + bmpW;

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			// Animates over 200 ms to the same x formula init_cursor uses for the starting
			// position.
			cursorIv.animate().translationX(one * currIndex + offSet)
					.setDuration(200).start();
			changeBg(currIndex);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	private void purshaseCourse() {
		// uid from the intent is compared with the signed-in user's id; equal means the user's own
		// course.
		if (uid == Dysso.getUid()) {
			ToastUtil.toastShort("不允许参与自己的课程");
		} else {
			if (isFree) {
				// A free course is joined by a direct GET whose URL ends in the course id followed
				// by the session token. joincback handles the reply and dismisses the dialog shown
				// here.
				H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token="
						+ Dysso.getToken(), joincback);
				loadingDialog.show();
			} else {
				// A paid course needs the intent's CourseDetail to build the order; without it the
				// tap does nothing. The result is not awaited here: the button changes only when
				// an order_result_action broadcast with order_result true arrives.
				if (courseDetail != null) {
					OrderCourse orderCourse = new OrderCourse(Dysso.getUid(), uid, courseId, courseDetail.getName(), courseDetail.getTotalPrice(), Dysso.getToken(), courseDetail.getCourseType(), courseDetail.getBankId());
					Intent intent = new Intent(this, OrderVerifyActivity.class);
					intent.putExtra("order_course", orderCourse);
					startActivity(intent);
				}
			}
		}
	}

	private void initLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "正在处理...");
		}
	}
	private void dismissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		localBroadcastManager.unregisterReceiver(buyReceiver);
	}
	/**
	 * 免费参与课程
	 */
	protected HCallback.HCacheCallback joincback = new HCallback.HCacheCallback() {
			@Override
			public void onSuccess(CBase base, HResp res, String data) throws Exception {
				// The dialog is dismissed before parsing, so it closes even when the reply cannot
				// be parsed.
				dismissDialog();
				if (data != null) {
					processBuy(data);
				}
			}


			@Override
			public void onError(CBase base, String cache, Throwable err) throws Exception {
				// On a failed request, the cached reply, if there is one, is handled as if it were
				// fresh; with no cache, only the dialog is dismissed.
				dismissDialog();
				if (cache != null) {
					processBuy(cache);
				}
			}
			
			private void processBuy(String response) {
				try {
					JSONObject jsonobject = new JSONObject(response);
					Gson gson = new Gson();
					RequestData request = gson.fromJson(response, RequestData.class);
					// Code 0 means joined. Any other code shows the server msg, except that the
					// already-joined message is also treated as joined. A missing code, a
					// malformed body or a null msg on a non-zero code falls to the catch and shows
					// the generic failure toast.
					if (jsonobject.getInt("code") == 0) {
						hasPurchased = true;
						btn_enter.setOnClickListener(new enterClickListener());
						updateBtn();
						// Announces the new purchase state; this activity's own receiver ignores
						// it because hasPurchased is already true.
						sendBroadCast();
					} else {
						if (request.msg.equals("你已经参与过这门课程")) {
							hasPurchased = true;
							btn_enter.setOnClickListener(new enterClickListener());
							updateBtn();
							sendBroadCast();
						}
						ToastUtil.toastShort(request.msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toastShort("请求失败");
				}
			}
	};
	
	/**
	 * Has no buy label because every caller runs it only after hasPurchased has turned true.
	 */
	private void updateBtn() {
		if (isFree) {
			btn_enter.setText("免费学习");
		} else {
			btn_enter.setText("开始学习");
		}
	}
	
	private void sendBroadCast() {
		Intent intent = new Intent("order_result_action");
		intent.putExtra("order_result", hasPurchased);
		localBroadcastManager.sendBroadcast(intent);
		
	}
	/**
	 * Gson target for the join reply; only msg is read from it.
	 */
	public class RequestData {
		public int code;
		public String data;
		public String msg;
	}
	/**
	 * Login callback that re-checks the own-course rule with the possibly new session uid before
	 * purchasing; cancelling does nothing.
	 */
	public class Token implements SSOListener {
		
		@Override
		public void onComplete(SSOHTTP data) {
			if (uid == Dysso.getUid()) {
				ToastUtil.toastShort("不允许参与自己的课程");
				return;
			} else {
				purshaseCourse();
			}
		}
		
		@Override
		public void onCancel() {
			
		}
		
	}
	public class enterClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the course content with the ids nested in a bundle under Course_ID, with keys
			// ID and uid.
			if (uid == Dysso.getUid()) {
				ToastUtil.toastShort("不允许参与自己的课程");
			} else {
				Intent it = new Intent(CourseDetailExtendActivity.this, CourseContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ID", courseId);
				bundle.putInt("uid", uid);
				it.putExtra("Course_ID", bundle);
				startActivity(it);
			}
		}

	}
	public class JoinOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// With no valid session, the user logs in first and the purchase continues from
			// Token.onComplete.
			if (!sso.isSessionValid()) {
				sso.login(CourseDetailExtendActivity.this, new Token() {});
			} else {
				purshaseCourse();
			}
		}
	}
}
