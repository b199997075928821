/*
 * Shows the question list of one question bank, fetched at most once per view creation.
 * onCreateView binds the views and calls lazyLoad, which calls loadTitleData. loadTitleData
 * requests by the bankId extra only while isInit is set, and qbTitleListCallBack parses the reply
 * into the adapter. On a network error the no-internet view replaces the content, and its reload
 * action sets isInit again so that lazyLoad sends a new request.
 */
package com.dy.rcp.view.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dy.rcp.bean.QBTitleItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.QuestionPoolQuestionListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentQuestionPoolQuestionList extends LazyFragment {

	private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolQuestionList.class);

	private FragmentActivity content;

	private View rootView;

	private ListView title_lv;
	private View noInternetView;
	private FrameLayout topLayout;

	private Dysso sso;
	private QuestionPoolQuestionListAdapter titleAdapter;
	private LoadingDialog loadingDialog;

	/**
	 * Starts empty and is replaced by each parsed response; it may become null, so uses are
	 * null-checked.
	 */
	private ArrayList<QBTitleItem> titleItemList = new ArrayList<QBTitleItem>();

	private int qbId, uid;
	private int qbBankid;
	private String titleTotal;
	public boolean isPrepared;
	private boolean isInit;

	private AnimationDrawable animationDrawable;
	private ImageView animation_loading;

	// 加载题库题目列表
	protected HCallback.HCacheCallback qbTitleListCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		// No cached copy is used: any error hides the list area and shows the no-internet view.
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			L.warn("加载题库题目总数列表数据失败");

			animation_loading.setVisibility(View.GONE);
			animationDrawable.stop();

			topLayout.setVisibility(View.GONE);
			noInternetView.setVisibility(View.VISIBLE);

			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(getActivity())) {
						// loadTitleData sends nothing while isInit is false, so the flag is set
						// again before lazyLoad.
						isInit = true;
						lazyLoad();
					} else {
						ToastUtil.toastShort("当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}

		// On code 0 the "data" array is parsed through a TypeToken into QBTitleItem rows; any
		// other code shows the server msg. Either way the adapter is refreshed and the animation
		// stopped.
		public void dealData(String data) {
			String data_list = "";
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
					titleItemList = gson.fromJson(data_list, new TypeToken<ArrayList<QBTitleItem>>() {}.getType());
				}
			} catch (Exception e) {
				L.warn("解析在线答疑数据失败", e);
			}
			if (titleItemList != null) {
				titleAdapter.changeData(titleItemList);
			}
			
			titleAdapter.notifyDataSetChanged();
			animation_loading.setVisibility(View.GONE);
			animationDrawable.stop();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras default to 0; the request URL uses only bankId.
		qbId = getActivity().getIntent().getIntExtra("courseId", 0);
		uid = getActivity().getIntent().getIntExtra("uid", 0);
		qbBankid = getActivity().getIntent().getIntExtra("bankId", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is reused across view recreations and detached from its old parent, since a
		// View can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_question_detail_title, container, false);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Lets the next loadTitleData send a request again.
		isInit = true;
		H.CTX = getActivity().getApplicationContext();
		content = getActivity();

		if (sso == null) {
			sso = Dysso.createInstance(getActivity());
		}

		if (noInternetView == null) {
			noInternetView = rootView.findViewById(R.id.fragment_question_detail_title_no_internet);
		}
		if (topLayout == null) {
			topLayout = (FrameLayout) rootView.findViewById(R.id.fragment_question_detail_title_top);
		}
		if (animation_loading == null) {
			animation_loading = (ImageView) rootView.findViewById(R.id.loading_animation);
		}
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
		}
		if (title_lv == null) {
			title_lv = (ListView) rootView.findViewById(R.id.qd_title_lv);
			titleAdapter = new QuestionPoolQuestionListAdapter(content);
			if (titleItemList != null) {
				titleAdapter.changeData(titleItemList);
			}
			title_lv.setAdapter(titleAdapter);
		}

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity(), "数据加载中,请稍等...");
		}
		// Set before lazyLoad so that the first call can pass the prepared check.
		isPrepared = true;

		lazyLoad();
		return rootView;
	}

	@Override
	protected void lazyLoad() {
		// Loads only once the view is bound and the fragment is visible; isVisible comes from
		// LazyFragment.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			loadTitleData();
		}
	}

	private void loadTitleData() {
		// Only the first call after view creation or a reload sends a request. Later calls, such as visibility
		// changes, do nothing.
		if (isInit) {
			animation_loading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			H.doGet(Config.getQBTitleURL() + qbBankid + "&token=" + Dysso.getToken(), qbTitleListCallBack);
			L.info(Config.getQBTitleURL() + qbBankid);
			isInit = false;
		}
	}

}
