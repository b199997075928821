/*
 * Shows a course page from a URL passed in the Intent inside an XWebLayout and lets that page call
 * back into the app. The page loads only after the layout reports through onInitWebComplete that
 * it is ready. MyCrossWalkClient shows the shared loading dialog when a load starts and removes it
 * when the load finishes. JsInterface lets the page close the screen or open CourseDynamicActivity
 * with the course extras this screen received. Lifecycle, result and new-intent callbacks are
 * forwarded to the layout whenever it exists.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.view.dialog.LoadingDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xwalk.core.JavascriptInterface;

public class CourseNewLinkActivity extends BaseActivity implements XWebLayout.InitWebComplete {
	private static final Logger L = LoggerFactory
			.getLogger(CourseNewLinkActivity.class);
	private XWebLayout xWebLayout;
	private String courseLinkUrl;
	private int courseId;
	private String courseName;
	private boolean hasPurchased;
	private int pageNumber;
	private int authorId;
	private MyCrossWalkClient crossWalkClient;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Static flag on XWebLayout, set before super.onCreate and before the layout is inflated;
		// CourseNewVideoActivity sets it to false, so its value follows whichever of the two
		// screens was created last.
		XWebLayout.isMustDownCrossWalk= true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_new_animation);
		initLoadDialog();
		initDatas();
		xWebLayout = (XWebLayout) findViewById(R.id.course_xwalkview);
		xWebLayout.setInitCompleteListener(this);
	}

	/**
	 * getExtras() must not be null here. Missing keys fall back to Bundle defaults: 0 for the
	 * ints, with pageNumber given 0 explicitly, false for hasPurchased and null for the strings.
	 */
	private void initDatas() {
		courseLinkUrl = getIntent().getExtras().getString("LinkUrl");
		courseId = getIntent().getExtras().getInt("courseId");
		courseName = getIntent().getExtras().getString("courseName");
		pageNumber = getIntent().getExtras().getInt("pageNumber",0);
		authorId = getIntent().getExtras().getInt("courseAuthorId");
		hasPurchased = getIntent().getExtras().getBoolean("hasPurchased");
	}

	/**
	 * The client and the JS bridge are attached only in this callback, after load is called. If
	 * anything throws, the user sees "link address not found" and the screen closes.
	 */
	@Override
	public void onInitWebComplete() {
		try {
			xWebLayout.load(courseLinkUrl, null);
			crossWalkClient = new MyCrossWalkClient();
			xWebLayout.setXWebLayoutClient(crossWalkClient);
			// Page script reaches the JsInterface methods under the name "NativeJsInterface".
			xWebLayout.addJSInterface(new JsInterface(), "NativeJsInterface");
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toastLong("未找到链接地址");
			finish();
		}
	}

	private void initLoadDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "数据加载中,请稍等...");
		}
	}

	/**
	 * The dialog is set to null once it has been dismissed. onLoadStarted skips a null dialog, so
	 * the dialog appears only until the first load finishes.
	 */
	private void dismissLoadDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (xWebLayout != null) {
			xWebLayout.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (xWebLayout != null) {
			xWebLayout.onPause();
		}
	}

	/**
	 * Dismissing here closes a dialog that is still showing when the activity goes away, for
	 * example if a load never finished.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (xWebLayout != null) {
			xWebLayout.onDestroy();
		}
		dismissLoadDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (xWebLayout != null) {
			xWebLayout.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (xWebLayout != null) {
			xWebLayout.onNewIntent(intent);
		}
	}

	/**
	 * Back steps through web history first and only closes the screen when there is none. The
	 * event is consumed when stepping back and otherwise passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (xWebLayout != null && xWebLayout.canGoBack()) {
				xWebLayout.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 自定义CrossWalkClient
	 */
	private class MyCrossWalkClient extends
			XWebLayout.XWebLayoutClient {
		public MyCrossWalkClient() {
		}

		@Override
		public void onLoadFinished(View view, String url) {
			super.onLoadFinished(view, url);
			Log.e("TAG", "onLoadFinished");
			dismissLoadDialog();
		}

		@Override
		public void onLoadStarted(View view, String url) {
			super.onLoadStarted(view, url);
			if(loadingDialog!=null && !loadingDialog.isShowing()){
				loadingDialog.show();
			}
		}

		@Override
		public void shouldOverrideUrlLoading(View view, String url) {
			super.shouldOverrideUrlLoading(view, url);
		}
	}

	private class JsInterface {
		@JavascriptInterface
		public void finish() {
			CourseNewLinkActivity.this.finish();
		}

		@JavascriptInterface
		public void goCourseDynamic() {
			Bundle bundle = new Bundle();
			bundle.putInt("courseId", courseId);
			bundle.putString("courseName", courseName);
			bundle.putInt("pageNumber", pageNumber);
			bundle.putInt("courseAuthorId", authorId);
			bundle.putBoolean("hasPurchased", hasPurchased); 
			Intent intent = new Intent(CourseNewLinkActivity.this, CourseDynamicActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
