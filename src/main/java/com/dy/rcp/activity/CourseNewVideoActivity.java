/*
 * Plays a video page in an XWebLayout from the "VideoUrl" Intent extra, loading it once the layout
 * reports it is initialised. A loading dialog is shown when a load starts and dropped after the
 * first load finishes. The top bar is hidden in landscape and shown in portrait. Both the back
 * image and the back key step back through web history before closing the screen.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.listener.MyWebChromeClient;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.view.dialog.LoadingDialog;

public class CourseNewVideoActivity extends BaseActivity implements View.OnClickListener,XWebLayout.InitWebComplete{
	private XWebLayout wv_video;
	private String VideoUrl;
	private LoadingDialog loadingDialog;
	private MyCrossWalkClient crossWalkClient;
	private MyWebChromeClient myWebChromeClient;
	private RelativeLayout rel_common_top;
	private ImageView iv_back;
	private LinearLayout lin_net_video;

	/**
	 * Uses the current resources' orientation. Landscape hides the top bar and portrait restores
	 * it; other values leave it as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	rel_common_top.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	rel_common_top.setVisibility(View.VISIBLE);
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Writes the same static XWebLayout flag that CourseNewLinkActivity sets to true, so the
		// last screen created decides its value.
		XWebLayout.isMustDownCrossWalk = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_new_video);
		
		initData();
		initViews();
		bindEvent();
		initLoadDialog();
	}
	
	/**
	 * A null URL passes this check; only an empty string shows "this video has been deleted" and
	 * calls finish(). finish() does not end onCreate, so initViews, bindEvent and initLoadDialog
	 * still run afterwards.
	 */
	private void initData() {
		VideoUrl = getIntent().getStringExtra("VideoUrl");
		if(VideoUrl!=null && "".equals(VideoUrl)){
			ToastUtil.toastLong("该视频已被删除");
			finish();
		}
	}
	
	private void initViews() {
		lin_net_video = (LinearLayout) findViewById(R.id.lin_net_video);
		rel_common_top = (RelativeLayout) findViewById(R.id.rel_common_top_function_group);
		iv_back = (ImageView) findViewById(R.id.backImg);
		wv_video = (XWebLayout) findViewById(R.id.wv_video);
		iv_back.setVisibility(View.VISIBLE);
		wv_video.setInitCompleteListener(this);
	}
	
	/**
	 * Loads the URL before attaching the client. Any exception shows "link address not found" and
	 * closes the screen.
	 */
	@Override
	public void onInitWebComplete() {
		try {
			wv_video.load(VideoUrl, null);
			crossWalkClient = new MyCrossWalkClient();
			wv_video.setXWebLayoutClient(crossWalkClient);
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
	 * Nulls the dialog after the first dismissal, so later onLoadStarted calls find no dialog to
	 * show.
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
		if (wv_video != null) {
			wv_video.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wv_video != null) {
			wv_video.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wv_video != null) {
			wv_video.onDestroy();
		}
		dismissLoadDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (wv_video != null) {
			wv_video.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (wv_video != null) {
			wv_video.onNewIntent(intent);
		}
	}

	/**
	 * Back goes to the previous web page and consumes the event. With no history it finishes and
	 * still passes the key to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wv_video != null && wv_video.canGoBack()) {
				wv_video.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class MyCrossWalkClient extends
			com.dy.sdk.crosswalk.XWebLayout.XWebLayoutClient {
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
	
	private void bindEvent() {
		iv_back.setOnClickListener(this);
		lin_net_video.setOnClickListener(this);
	}

	/**
	 * Handles only the back image; unlike the back key, it never passes anything on to a
	 * superclass handler.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backImg) {//返回
			if (wv_video != null && wv_video.canGoBack()) {
				wv_video.goBack();
			} else {
				finish();
			}
		}
	}
}
