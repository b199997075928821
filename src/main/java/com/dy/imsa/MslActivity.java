/*
 * Hosts the MsL view from the layout and calls its init once in onCreate. Its receiver is
 * registered in onResume and unregistered in onPause, so it listens only while the screen is in
 * the foreground.
 */
package com.dy.imsa;

import android.app.Activity;
import android.os.Bundle;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MsL;
import com.dy.imsa.util.ThreadPoolUtils;

public class MslActivity extends Activity {
	protected MsL		msl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msl);

		msl = (MsL) findViewById(R.id.msl_rview);

		msl.init();
	}

	@Override
	protected void onPause() {
		msl.unregRec();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		msl.regRec();
	}

	/**
	 * Runs IM.chkUnread on the shared thread pool so the check stays off the UI thread.
	 */
	private void checkUnReadAsync() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				IM.chkUnread();
			}
		});
	}
}
