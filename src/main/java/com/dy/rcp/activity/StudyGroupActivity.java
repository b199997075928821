/*
 * Screen that loads the user's study groups from the server and shows them in a pull-to-refresh
 * list, or an empty view when there are none. Pulling to refresh checks the single sign-on
 * session, signing in first if needed, then posts a request. Any cached body and the network body
 * are parsed on a pool thread, and the result goes to a main-thread handler that updates the
 * spinner, toasts and adapter. While the screen is resumed, local broadcasts ask the adapter to
 * redraw so counts shown in rows stay current.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dy.imsa.view.PullToRefreshProLayout;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.StudyGroup;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ThreadPoolUtils;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.StudyGroupAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyGroupActivity extends BaseActivity {

	private static final Logger L = LoggerFactory
			.getLogger(StudyGroupActivity.class);
	private StudyGroup mStudyGroup;
	private PullToRefreshProLayout mPullToRefresh;
	private ViewStub mContentEmpty;
	private ListView mListView;
	private View mHeaderView;
	private List<Object> mData;
	private boolean mNetworkLoaded;
	private StudyGroupAdapter mAdapter;
	private RelativeLayout mBackBtn;
	/**
	 * Values of Message.what sent by the callback and by handleData to the handler. Message.obj
	 * carries whether the result came from cache.
	 */
	protected static final int MSG_LOAD_FAIL_NO_INTERNET = 0;
	protected static final int MSG_LOAD_SUCCESS = 1;
	protected static final int MSG_LOAD_FAIL = 2;
	/**
	 * Guards regRec so that repeated onResume calls register each receiver only once. unRegRec
	 * resets it.
	 */
	protected boolean registered;
	protected LocalBroadcastManager lbm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_group);
		// Must be set before onResume runs, because regRec uses it.
		lbm = LocalBroadcastManager.getInstance(this);
		initViews();
		initClick();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.study_group_header, null);

		mBackBtn = (RelativeLayout) findViewById(R.id.titlebar_menu_bt_layout);

		mPullToRefresh = (PullToRefreshProLayout) findViewById(R.id.pull_to_refresh_layout);
		mListView = (ListView) findViewById(R.id.study_group_listview);
		mContentEmpty = (ViewStub) findViewById(R.id.study_group_content_empty_view);
		// The header is added before setAdapter, so it sits at the top of the list.
		mListView.addHeaderView(mHeaderView);
		mData = new ArrayList<Object>();

		mAdapter = new StudyGroupAdapter(this, mData);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);

		mPullToRefresh.setOnRefreshListener(new PullToRefreshProLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				checkLogin();
			}
		});
		// Shows the spinner at once; the request itself starts from onRefresh through checkLogin.
		mPullToRefresh.setRefreshing(true);
	}

	private void initClick() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	private void initData() {
		loadGroupInfo();
	}

	/**
	 * With a valid session it loads at once. Otherwise it hides the spinner and opens login. A
	 * completed login shows the spinner again and loads. A cancelled login shows a short toast and
	 * loads nothing.
	 */
	private void checkLogin() {
		Dysso sso = Dysso.createInstance(this);
		if (!sso.isSessionValid()) {
			L.debug("session invalid!");
			mPullToRefresh.setRefreshing(false);
			sso.login(this, new SSOListener() {

				@Override
				public void onComplete(SSOHTTP data) {
					mPullToRefresh.setRefreshing(true);
					initData();
				}

				@Override
				public void onCancel() {
					Toast.makeText(StudyGroupActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			L.debug("session valid!");
			initData();
		}
	}

	@SuppressWarnings("deprecation")
	private void loadGroupInfo() {
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		// The token is read from the session, which checkLogin has just confirmed or created.
		args.add(new BasicNameValuePair("token", Dysso.getToken()));
		args.add(new BasicNameValuePair("t", "w"));
		H.doPost(Config.getStudyGroupURL(), args, loadGroupInfoCallBack);
		L.debug("study group request url : {}", Config.getStudyGroupURL());
	}

	/**
	 * Cache and network results both go to handleDataAsync, flagged by source. A null body is
	 * ignored. A null network body only stops the spinner.
	 */
	private HCallback.HCacheCallback loadGroupInfoCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase call, String cache, Throwable err)
				throws Exception {
			// A network error hides the spinner here, and the handler then shows the no-network
			// toast.
			mPullToRefresh.setRefreshing(false);
			Message msg = Message.obtain();
			msg.what = MSG_LOAD_FAIL_NO_INTERNET;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(CBase call, HResp response, String data)
				throws Exception {
			if (data == null) {
				mPullToRefresh.setRefreshing(false);
				return;

			}
			handleDataAsync(data, false);
		}

		@Override
		public void onCache(CBase call, HResp response, String cache)
				throws Exception {
			if (null != cache) {
				handleDataAsync(cache, true);
			}
		}

	};

	@SuppressWarnings("deprecation")
	private void handleDataAsync(final String data, final boolean isFromCache) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				handleData(data, isFromCache);
			}
		});
	}

	/**
	 * Synchronized so that a cache parse and a network parse cannot interleave around
	 * mNetworkLoaded. For example, if the network reply finishes first it sets the flag, and the
	 * later cache reply returns here without posting, so older cached groups never replace fresh
	 * ones.
	 */
	private synchronized void handleData(final String data, final boolean isFromCache) {
		if (isFromCache && mNetworkLoaded) {
			return;
		}
		Message msg = new Message();
		msg.obj = isFromCache;
		try {
			L.debug("loadGroupInfoCallBack json : {}", data);
			JSONObject obj = new JSONObject(data);
			// Only code 0 counts as success, and its "data" field is mapped to StudyGroup. Any
			// other code, a null mapping or any parse exception posts MSG_LOAD_FAIL with the same
			// source flag.
			if (obj.getInt("code") == 0) {
				Gson gson = new Gson();
				mStudyGroup = gson.fromJson(obj.getString("data"),
						StudyGroup.class);
				if (mStudyGroup != null) {
					mData = mStudyGroup.getAllStudyGroup();
					if (!isFromCache) {
						mNetworkLoaded = true;
					}
					msg.what = MSG_LOAD_SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg.what = MSG_LOAD_FAIL;
					handler.sendMessage(msg);
				}
			} else {
				msg.what = MSG_LOAD_FAIL;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = MSG_LOAD_FAIL;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// The source flag decides the spinner. For network results it always stops. For cache
			// results it stops only on success, so a failed cache parse keeps the spinner going
			// while the network request is still pending.
			boolean isFromCache = Tools.getCacheValue(msg.obj);
			if (!isFromCache) {
				mPullToRefresh.setRefreshing(false);
			} else if (msg.what == MSG_LOAD_SUCCESS) {
				mPullToRefresh.setRefreshing(false);
			}

			switch (msg.what) {
			case MSG_LOAD_FAIL_NO_INTERNET:
				if (!isFromCache) {
					ToastUtil.toastShort("请求失败，请检查网络！");
				}
				break;
			case MSG_LOAD_FAIL:
				if (!isFromCache) {
					ToastUtil.toastShort("请求失败！");
				}
				break;
			case MSG_LOAD_SUCCESS:
				if (!isFromCache) {
					// After one successful network load, pull-to-refresh is turned off, so no
					// further reloads come from pulling.
					mPullToRefresh.setRefreshEnable(false);
				}
				// A non-empty list fills the adapter and shows the list. Null or empty data hides
				// the list and shows the empty-state stub.
				if (mData != null && mData.size() != 0) {
					mAdapter.refresh(mData);
					mPullToRefresh.setVisibility(View.VISIBLE);
					mContentEmpty.setVisibility(View.GONE);
				} else {

					mPullToRefresh.setVisibility(View.GONE);
					mContentEmpty.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		// Receivers are registered before super.onResume, and the list is redrawn on every resume
		// to pick up changes made while the screen was paused.
		regRec();
		super.onResume();
		updateMsgCount();
	}

	@Override
	public void onPause() {
		unRegRec();
		super.onPause();
	}

	protected BroadcastReceiver srvs_change = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent inten) {
		}
	};

	/**
	 * Bound to three actions in regRec. Each one only triggers a redraw of the list rows.
	 */
	protected BroadcastReceiver on_imc = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent inten) {
			updateMsgCount();
		}
	};

	private void updateMsgCount() {
		// Null check for the case where no adapter has been created yet.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void regRec() {
		if (!registered) {
			lbm.registerReceiver(srvs_change, new IntentFilter("SRVS_CHANGE"));
			lbm.registerReceiver(on_imc, new IntentFilter("ON_IMC"));
			lbm.registerReceiver(on_imc, new IntentFilter("ON_NMB"));
			lbm.registerReceiver(on_imc, new IntentFilter("ON_SME"));
			registered = true;
		}
	}

	private void unRegRec() {
		lbm.unregisterReceiver(srvs_change);
		lbm.unregisterReceiver(on_imc);
		lbm.unregisterReceiver(on_imc);
		lbm.unregisterReceiver(on_imc);
		registered = false;
	}
}
