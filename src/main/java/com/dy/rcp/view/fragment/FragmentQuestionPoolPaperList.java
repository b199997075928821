/*
 * Shows the papers of one question bank and opens a tapped paper in EbsMainActivity, first having
 * the user join the bank when they have not yet done so. onCreateView binds the views and calls
 * lazyLoad; lazyLoad reads hasPurchased from the intent, and loadTitleData then fetches the list
 * into qbTestListCallBack, which parses it and fills the adapter. A tap on a paper opens it when
 * hasPurchased is set and otherwise calls joinCourse. joinCourse logs in through Token if needed,
 * then sends the join request, whose result purchaseCallBack handles. The join outcome is shared
 * through a local "order_result_action" broadcast, which buyReceiver listens for between onResume
 * and onPause.
 */
package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.util.Tools;
import com.dy.rcp.bean.QBTestItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.QuestionPoolPaperListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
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

public class FragmentQuestionPoolPaperList extends LazyFragment {

	private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolPaperList.class);

	private FragmentActivity context;

	private View rootView;

	private ListView test_lv;
	private View noInternetView;
	private LinearLayout topLayout;
	private TextView qbTip;

	private Dysso sso;
	private QuestionPoolPaperListAdapter testAdapter;
	private LoadingDialog loadingDialog;

	/**
	 * Starts empty and is replaced on each parsed response; Gson can return null here, which is
	 * why later code checks for null.
	 */
	private ArrayList<QBTestItem> testItemList = new ArrayList<QBTestItem>();

	private int qbId, uid;
	private int qbBankid;
	/**
	 * isFromLogin marks that a join was started by Token after a login, so the paper opens only
	 * after the list reloads; isLoad makes onResume fetch the list again after a paper or a login
	 * was started.
	 */
	private boolean isFromLogin, isFree,isLoad;
	public boolean isPrepared;
	private boolean isInit;

	/**
	 * Join and login finish asynchronously, so the tapped row is kept here and the same paper is
	 * opened later.
	 */
	private int clickItemPosition;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Once a cached list has been shown, a network error only shows a toast instead of replacing
	 * the list with the no-network view.
	 */
	private boolean hasReadCache = false;

	private AnimationDrawable animationDrawable;
	private ImageView animation_loading;

	// 参与题库请求的结果
	protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			ToastUtil.toastShort("参与课程失败");
			loadingDialog.dismiss();
		}

		// hasPurchased becomes true on code 0, or when the server msg is exactly the
		// already-joined text; any other msg sets it to false. The broadcast is sent in both
		// branches.
		public void dealData(String data) {
			try {
				JSONObject jsonObject_al = new JSONObject(data);
				if (jsonObject_al.getInt("code") == 0) {
					ToastUtil.toastShort("参与题库成功");
					
					hasPurchased = true;
					sendBroadCast();
				} else {
					String msg = jsonObject_al.get("msg").toString();
					hasPurchased = msg.equals("你已经参与过这门课程" )? true :false;
					sendBroadCast();
				}
				// On a direct tap the paper opens here; after a login the opening is deferred to
				// qbTestListCallBack.onSuccess.
				if (!isFromLogin) {
					doPaperTest(clickItemPosition);
				}
			} catch (JSONException e) {
				L.warn("参与课程失败", e);
			}
			// Runs even when parsing fails, so the dialog is closed and the list is reloaded to
			// pick up the new hasPurchased.
			loadingDialog.dismiss();
			loadTitleData();
		}
	};

	// 加载试卷列表
	protected HCallback.HCacheCallback qbTestListCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onCache(CBase c, HResp res) throws Exception {
			// The cached copy is rendered first, and onSuccess renders the fresh response over it.
			String data = c.readCahce(res);
			if (data != null) {
				hasReadCache = true;
				dealData(data);
			}
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
			// Cleared at once so that later refreshes do not reopen the paper; the own-bank check
			// is repeated because the user who has just logged in may be the owner.
			if (isFromLogin) {
				isFromLogin = false;
				if (uid == Dysso.getUid()) {
					ToastUtil.toastShort("不允许参与自己的题库");
				} else {
					doPaperTest(clickItemPosition);
				}
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			isFromLogin = false;
			L.warn("加载题库题目总数数据失败");

			animation_loading.setVisibility(View.GONE);
			animationDrawable.stop();

			if (hasReadCache) {
				if (!InternetUtil.hasInternet(getActivity())) {
					ToastUtil.toastShort("当前网络不可用，请检查");
				}
			} else {
				topLayout.setVisibility(View.GONE);
				noInternetView.setVisibility(View.VISIBLE);

				NetTools.createInstance().onReload(new NetRecoverListener() {
					@Override
					public void onReload() {
						if (InternetUtil.hasInternet(getActivity())) {
							lazyLoad();
						} else {
							ToastUtil.toastShort("当前网络不可用，请检查");
						}
					}
				}, noInternetView);
			}
		}

		// On code 0 the "data" array is parsed through a TypeToken so that its elements become
		// QBTestItem. On any other code the msg is shown and data_list stays null, so the previous
		// list is kept.
		public void dealData(String data) {
			String data_list = null;
			Gson gson = new Gson();
			try {
				JSONObject jsonObject_al = new JSONObject(data);
				if (jsonObject_al.getInt("code") == 0) {
					data_list = jsonObject_al.get("data").toString();
				} else {
					String msg = jsonObject_al.get("msg").toString();
					ToastUtil.toastShort(msg);
				}
				if (data_list != null) {
					testItemList = gson.fromJson(data_list, new TypeToken<ArrayList<QBTestItem>>() {}.getType());
				}
			} catch (Exception e) {
				L.warn("解析题库详情试卷数据失败", e);
			}
			if (testItemList != null) {
				// The adapter receives hasPurchased together with the rows.
				testAdapter.changeData(testItemList, hasPurchased);
			}
			testAdapter.notifyDataSetChanged();
			// When purchased, the empty tip is shown exactly when the list is empty; when not
			// purchased, it is only ever shown here, never hidden.
			if (hasPurchased) {
				if (testItemList != null && testItemList.size() > 0) {
					qbTip.setVisibility(View.GONE);
				} else {
					qbTip.setVisibility(View.VISIBLE);
				}
			} else {
				if (testItemList == null || testItemList.size() <= 0)
					qbTip.setVisibility(View.VISIBLE);
			}
			
			animation_loading.setVisibility(View.GONE);
			animationDrawable.stop();
		}
	};

	public boolean hasPurchased;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras default to 0 or false. courseId goes into every request URL, and uid is
		// the bank owner's id, compared with the logged-in user to block joining one's own bank.
		qbId = getActivity().getIntent().getIntExtra("courseId", 0);
		uid = getActivity().getIntent().getIntExtra("uid", 0);
		qbBankid = getActivity().getIntent().getIntExtra("bankId", 0);
		isFree = getActivity().getIntent().getBooleanExtra("isFree", false);
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is reused across view recreations; it is detached from its old parent because a
		// View can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_qb_detail_test, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Makes the next loadTitleData show the loading animation again.
		isInit = true;
		isLoad = false;
		H.CTX = getActivity().getApplicationContext();
		context = getActivity();

		if (sso == null) {
			sso = Dysso.createInstance(getActivity());
		}
		if (noInternetView == null) {
			noInternetView = rootView.findViewById(R.id.fragment_qb_detail_test_no_internet);
		}
		if (topLayout == null) {
			topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_qb_detail_test_top);
		}
		if (animation_loading == null) {
			animation_loading = (ImageView) rootView.findViewById(R.id.loading_animation);
		}
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
		}
		if (test_lv == null) {
			test_lv = (ListView) rootView.findViewById(R.id.qb_test_lv);
			testAdapter = new QuestionPoolPaperListAdapter(context);
			if (testItemList != null) {
				testAdapter.changeData(testItemList, hasPurchased);
				testAdapter.notifyDataSetChanged();
			}
			test_lv.setAdapter(testAdapter);
		}
		test_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				clickItemPosition = position;
				if (hasPurchased) {
					doPaperTest(position);
				} else {
					joinCourse();
				}
			}
		});

		if (qbTip == null) {
			qbTip = (TextView) rootView.findViewById(R.id.qb_tip);
		}
		qbTip.setText("该题库没有试卷");
		qbTip.setVisibility(View.GONE);

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity(), "数据加载中,请稍等...");
		}

		// Set before lazyLoad so that the first call can pass its prepared check.
		isPrepared = true;

		lazyLoad();
		return rootView;
	}

	private void doPaperTest(int position) {
		try {
			isLoad = true;
			// The position indexes testItemList, the same list handed to the adapter; an
			// out-of-range index is caught below.
			QBTestItem qbTestItem = testItemList.get(position);
			if (qbTestItem != null) {
				Gson gson = new Gson();
				// The ext JSON holds the paper's begin time, compared in milliseconds; a begin
				// time still in the future only shows a not-started toast.
				QBTestItem.QBTestExtra extra = gson.fromJson(qbTestItem.getExt(), QBTestItem.QBTestExtra.class);
				long beginTime = extra.getBegin();
				if (beginTime > System.currentTimeMillis()) {
					Tools.toastShort(getActivity(), getString(R.string.toast_course_paper_no_start));
				} else {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(getActivity(), EbsMainActivity.class);
					bundle.putInt("paperId", qbTestItem.getId());
					bundle.putInt("bankId", qbTestItem.getBankId());

					bundle.putString("status", qbTestItem.getA_status());
					bundle.putInt("p2bId", qbTestItem.getP2bId());
					// answerIds is comma-separated and the last id is passed as "aid"; for example
					// "12,15,20" gives 20, while an empty string adds no aid.
					if (!qbTestItem.getAnswerIds().equals("")) {
						String[] ids = qbTestItem.getAnswerIds().split(",");
						bundle.putInt("aid", Integer.parseInt(ids[qbTestItem.getAnswerIds().split(",").length - 1]));
					}
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.error(e.getMessage());
			ToastUtil.toastShort("the error is " + e.toString());
		}
	}

	private void joinCourse() {
		// Without a valid session the Token listener sends the join request itself; with one, the
		// request goes out only when isFree is set.
		if (!sso.isSessionValid()) {
			sso.login(context, new Token());
		} else {
			if (uid == Dysso.getUid()) {
				ToastUtil.toastShort("不允许参与自己的题库");
			} else {
				if (isFree) {
					H.doGet(Config.getJoinCourseDirectoryURL() + qbId + "&token=" + Dysso.getToken(), purchaseCallBack);
					loadingDialog.show();
				}
			}
		}
	}

	@Override
	protected void lazyLoad() {
		// Requires both that the view is bound and that the fragment is visible (isVisible comes
		// from LazyFragment).
		if (!isPrepared || !isVisible) {
			return;
		} else {
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			// Resets hasPurchased from the intent on every visible load.
			hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
			loadTitleData();
		}
	}

	public void loadTitleData() {
		// Only the first load after view creation shows the animation; dealData or onError stops
		// it.
		if (isInit) {
			animation_loading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
			L.info(Config.getQBTestURL() + qbId);
			isInit = false;
		} else {
			H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches the list again after returning from a paper or a login, then clears the flag.
		if (isLoad) {
			H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
		}
		isLoad = false;
		IntentFilter intentFilter = new IntentFilter("order_result_action");
		// The receiver is active only while resumed, so broadcasts sent while paused are missed.
		localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		localBroadcastManager.unregisterReceiver(buyReceiver);
	}

	// 处理通知
	private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only moves from false to true. This fragment's own success broadcast is ignored,
			// because purchaseCallBack sets hasPurchased to true before sending it.
			if (!hasPurchased) {
				hasPurchased = intent.getBooleanExtra("order_result", false);
				if(hasPurchased){
					loadTitleData();
				}
			}
		}
	};

	private void sendBroadCast() {
		Intent intent = new Intent("order_result_action");
		intent.putExtra("order_result", hasPurchased);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Login listener used by joinCourse; a cancelled login does nothing.
	 */
	public class Token implements SSOListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(SSOHTTP data) {
			if (uid == Dysso.getUid()) {
				ToastUtil.toastShort("不允许参与自己的题库");
			} else {
				// Both flags are set so that purchaseCallBack skips the immediate open and the
				// next list response opens the paper at clickItemPosition.
				isLoad = true;
				isFromLogin = true;
				H.doGet(Config.getJoinCourseDirectoryURL() + qbId + "&token=" + Dysso.getToken(), purchaseCallBack);
			}
		}
	}

}
