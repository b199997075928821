package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sso.util.SpUtil;

public class MainActivity extends BaseActivity {

	/** 是否需要退出应用 */
	private boolean isNeedToExit;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.isSrrelAikeXue()) {
			setContentView(R.layout.activity_guide_aikexue_layout);
		} else {
			setContentView(R.layout.activity_guide_kuxiao_layout);
		}
        isNeedToExit = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login role is read on each resume and captured for the delayed task.
		final boolean isTeacher = SpUtil.isLoginByTeacher(this);
		// 延时后按登录身份进入对应主页
		// After 1000 ms this screen is replaced by the teacher or student main screen, so it does
		// not stay in the back stack. Leaving the screen first cancels it, and the next resume
		// starts it again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isTeacher) {
					Intent intent = new Intent(MainActivity.this, TeacherMainActivity.class);
					handleNotifyIntent(intent);
					MainActivity.this.startActivity(intent);
					MainActivity.this.finish();
				} else {
					Intent intent = new Intent(MainActivity.this, StudentMainActivity.class);
					handleNotifyIntent(intent);
					MainActivity.this.startActivity(intent);
					MainActivity.this.finish();
				}

			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * All extras of the intent that started this screen are passed on. Nothing is copied when
	 * there are none.
	 */
	private void handleNotifyIntent(Intent intent) {
		if (getIntent() != null) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				intent.putExtras(bundle);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isNeedToExit = false;
	}
}
