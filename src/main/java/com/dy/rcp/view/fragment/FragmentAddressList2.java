/*
 * Shows the signed-in user's contacts in a pull-to-refresh list, with study-group and new-friend
 * entries in the list header and again in the empty-state layout. onCreateView builds the views
 * once, starts the loading animation and calls initGroup, which sends a GET on a pool thread to
 * addressListCallBack. Cached and network bodies go through handleDataAsync to handleData, which
 * replaces the shared address list and posts a message to handler. The handler then refreshes the
 * adapter or shows the empty layout, and stops the loading animation and the refresh. Tapping a
 * row opens a chat for the uid stored in that row's tag, and the chat starter asks for a new login
 * when it gets code 301.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.CheckLogActivity;
import com.dy.rcp.activity.StudyGroupActivity;
import com.dy.rcp.bean.StudyGroup;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ThreadPoolUtils;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.AddressListNewAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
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

public class FragmentAddressList2 extends Fragment {
	private static final Logger L = LoggerFactory.getLogger(FragmentAddressList2.class);

	/**
	 * Kept across onCreateView calls, so the views and the data already loaded survive when the
	 * fragment's view is rebuilt.
	 */
	private View mainView;
	
	private Pull2RefreshListView mPullToRefreshListView;
	private View mHeaderView;
	private AddressListNewAdapter mAddressListAdapter;
	/**
	 * Starts empty and is replaced with a new list by handleData on a pool thread, then read by
	 * handler to refresh the adapter.
	 */
	private List<Object> address;
	
	private View mTitleLayout;
	private RelativeLayout leftBTLayout;
	private TextView mTitle;
	/**
	 * 学习组布局
	 */
	private LinearLayout mStudyGroupLayout;
	/**
	 * Copy of the entry inside the empty-state layout, so it can still be reached while the list
	 * is hidden.
	 */
	private LinearLayout mStudyGroupLayout2;
	/**
	 * 新朋友布局
	 */
	private LinearLayout mNewFriendLayout;
	/**
	 * Empty-state copy, wired to the same listener as the header entry.
	 */
	private LinearLayout mNewFriendLayout2;
	
	private View mContentEmptyLayout;//当数据为空时的布局
	
	private ImageView iv_loading;
	private AnimationDrawable animationDrawable;
	/**
	 * Read once from the login data and passed to getAllPerson to choose which persons are listed.
	 */
	private boolean isTeacher;
	
	/**
	 * showTitle goes into the arguments and is read back by handleExtraBundle during the first
	 * onCreateView.
	 */
	public static FragmentAddressList2 newInstance(boolean showTitle) {
		FragmentAddressList2 fal = new FragmentAddressList2();
		Bundle bundle = new Bundle();
		bundle.putBoolean("showTitle", showTitle);
		fal.setArguments(bundle);
		return fal;
	 }
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are inflated and wired only the first time. Later calls detach the cached view
		// from its old parent, because a View with a parent cannot be added to another container.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.address_list_page2, container,
					false);
			isTeacher = SpUtil.isLoginByTeacher(getActivity());
			// Inflated with no root because it is attached to the list through addHeaderView, not
			// to a parent layout.
			mHeaderView = inflater.inflate(R.layout.chat_page_header, null);
			mTitleLayout = mainView.findViewById(R.id.title_bar_layout);
			leftBTLayout = (RelativeLayout) mainView.findViewById(R.id.titlebar_menu_bt_layout);
			mTitle = (TextView) mainView.findViewById(R.id.ic_chat_header_tv);
			mContentEmptyLayout = mainView.findViewById(R.id.address_list_page_content_empty);
			mPullToRefreshListView = (Pull2RefreshListView) mainView.findViewById(R.id.address_list_listview);
			mStudyGroupLayout = (LinearLayout) mHeaderView.findViewById(R.id.address_list_study_group_layout);
			mStudyGroupLayout2 = (LinearLayout) mContentEmptyLayout.findViewById(R.id.address_list_study_group_layout);
			mNewFriendLayout = (LinearLayout) mHeaderView.findViewById(R.id.address_list_new_friend_layout);
			mNewFriendLayout2 = (LinearLayout) mContentEmptyLayout.findViewById(R.id.address_list_new_friend_layout);
			
			// Must run after every findViewById above, since it sets listeners on those fields.
			initClick(); 
			
			mPullToRefreshListView.addHeaderView(mHeaderView);
			
			address = new ArrayList<Object>();
			mAddressListAdapter = new AddressListNewAdapter(getActivity(), address);
			mPullToRefreshListView.setAdapter(mAddressListAdapter);
			
			iv_loading = (ImageView) mainView.findViewById(R.id.iv_loading);
			// The cast requires the layout's iv_loading image to be an AnimationDrawable.
			animationDrawable = (AnimationDrawable) iv_loading.getDrawable();
			
			initPullToRefresh();
			// The animation started here is stopped either by the callback or by handler once a
			// result or an error arrives.
			showLoading(true);
			initGroup();
			handleExtraBundle();
			return mainView;
		}
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}
	
	/**
	 * Only pull-down refresh is enabled, with no load-more; each pull runs the same request as the
	 * first load.
	 */
	private void initPullToRefresh(){ 
		mPullToRefreshListView.setCanLoadMore(false);
		mPullToRefreshListView.setCanRefresh(true);
		mPullToRefreshListView.setAutoLoadMore(false);
		mPullToRefreshListView.setMoveToFirstItemAfterRefresh(true);
		mPullToRefreshListView.setDoRefreshOnUIChanged(false);
		mPullToRefreshListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initGroup();
			}
		});
	}
	
	private void showLoading(boolean isShow){
		if(isShow){
			iv_loading.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}else{
			iv_loading.setVisibility(View.GONE);
			animationDrawable.stop();
		}
	}
	
	/**
	 * With newInstance(true) the title bar is VISIBLE; with false or no arguments it is GONE.
	 */
	private void handleExtraBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			boolean showTitle = bundle.getBoolean("showTitle", false);
			mTitleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
	}
	
	private void initClick() {
		mStudyGroupLayout.setOnClickListener(mToStudyGroupListener);
		mStudyGroupLayout2.setOnClickListener(mToStudyGroupListener);
		mNewFriendLayout.setOnClickListener(mToNewFriendListener);
		mNewFriendLayout2.setOnClickListener(mToNewFriendListener);
		// Returning false leaves the long press unconsumed after CheckLogActivity is started.
		mTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent(getActivity(), CheckLogActivity.class);
				getActivity().startActivity(intent);
				return false;
			}
		});
		leftBTLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		// The uid comes from a tag the adapter sets on each row. A row without that tag, such as
		// the header, yields null or empty and is ignored.
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int arg2, long arg3) {
				String uid = (String) view.getTag(R.id.address_list_item_portrait_others_name);
				if (!TextUtils.isEmpty(uid)) {
					IM.startChat(getActivity(), uid,new MslChatAtyStarterWithCheckLogin(
							getActivity(), false, "green")
							);
				}
			}
		});
	}
	
	private View.OnClickListener mToStudyGroupListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), StudyGroupActivity.class);
			getActivity().startActivity(intent);
		}
	};
	
	private View.OnClickListener mToNewFriendListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	
	/**
	 * The request carries the SSO token and t=w, and its outcome is delivered to
	 * addressListCallBack.
	 */
	private void initGroup() {
		ThreadPoolUtils.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
				args.add(new BasicNameValuePair("token", Dysso.getToken()));
				args.add(new BasicNameValuePair("t", "w"));
				H.doGet(Config.getAddressListURL(), args, addressListCallBack);
				L.debug("addresslist url : {}", Config.getAddressListURL());
			}
		});
	}
	
	/**
	 * Cached bodies go to handleDataAsync marked as cache, so a failed parse of them shows no
	 * toast. Network bodies are marked as not cached.
	 */
	protected HCallback.HCacheCallback addressListCallBack = new HCallback.HCacheCallback(){
		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// msg.obj is left unset here, so whether the no-network toast appears depends on what
			// Tools.getCacheValue returns for null.
			showLoading(false);
			mPullToRefreshListView.onRefreshComplete();
			Message msg = Message.obtain();
			msg.what = MSG_LOAD_FAIL_NO_INTERNET;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			showLoading(false);
			// A null body only ends the refresh and sends no message, so the list keeps what it
			// showed before.
			if (data == null) {
				showLoading(false);
				mPullToRefreshListView.onRefreshComplete();
			} else {
				handleDataAsync(data, false);
				L.debug("onSuccess invoke!");
			}
		}

		@Override
		public void onCache(CBase c, HResp res, String cache) throws Exception {
			if (cache != null) {
				handleDataAsync(cache, true);
				L.debug("onCache invoke!");
			}
		}
	};
	
	/**
	 * Values for Message.what, sent by handleData and onError and handled in handler.
	 */
	protected final static int MSG_LOAD_FAIL = 0;
	protected final static int MSG_LOAD_SUCCESS = 1;
	protected final static int MSG_LOAD_CONTENT_EMPTY = 2;
	protected final static int MSG_LOAD_FAIL_NO_INTERNET = 3;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A network result always ends the loading and the refresh. A cache result ends them
			// only on success, so a failed cache parse keeps the spinner until the network
			// answers.
			boolean isFromCache = Tools.getCacheValue(msg.obj);
			if (!isFromCache) {
				showLoading(false);
				mPullToRefreshListView.onRefreshComplete();
			} else if (msg.what == MSG_LOAD_SUCCESS) {
				showLoading(false);
				mPullToRefreshListView.onRefreshComplete();
			}
			switch (msg.what) {
				case MSG_LOAD_FAIL:
					if (!isFromCache) {
						ToastUtil.toastShort("请求失败！");
					}
					break;
				case MSG_LOAD_SUCCESS:
					// An empty list hides the list and shows the empty layout, where the
					// study-group and new-friend copies stay tappable.
					if(address != null && address.size() != 0){
						mAddressListAdapter.refresh(address);
						mContentEmptyLayout.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
					}else{
						mContentEmptyLayout.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.GONE);
					}
					break;
				case MSG_LOAD_CONTENT_EMPTY:
					mContentEmptyLayout.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.GONE);
					break;
				case MSG_LOAD_FAIL_NO_INTERNET:
					if (!isFromCache) {
						ToastUtil.toastShort("请求失败，请检查网络！");
					}
					break;
			}
		}
	};

	/**
	 * Parsing runs off the callback thread, and handleData reports back only through handler
	 * messages.
	 */
	private void handleDataAsync(final String data, final boolean isFromCache) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				handleData(data, isFromCache);
			}
		});
	}
	
	/**
	 * msg.obj carries the cache flag. Code 0 with a data object that parses to a non-null
	 * StudyGroup replaces address and sends SUCCESS. Any other code, a null StudyGroup or any
	 * exception, such as bad JSON or a missing key, sends FAIL. For example, {"code":1} gives FAIL
	 * with address unchanged.
	 */
	private void handleData(String data, boolean isFromCache) {
		Message msg = Message.obtain();
		msg.obj = isFromCache;
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.getInt("code") == 0) {
				Gson gson = new Gson();
				StudyGroup mStudyGroup = gson.fromJson(obj.getString("data"), StudyGroup.class);
				if (mStudyGroup != null) {
					address = mStudyGroup.getAllPerson(isTeacher);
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
	
	/**
	 * Chat starter that runs the default onDone first. Code 301 then shows a re-login toast and
	 * starts an SSO login whose listener does nothing. Any other nonzero code shows a failure
	 * toast, and 0 shows nothing.
	 */
	class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {
		public MslChatAtyStarterWithCheckLogin(Context ctx) {
			super(ctx);
		}
		public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHide,
				String color) {
			super(ctx, isHide, color);
		}

		@Override
		public void onDone(int code, Object args) {
			super.onDone(code, args);
			if (code == 301) {
				L.debug("code == 301 and request login!");
				Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_SHORT).show();
				Dysso sso = Dysso.createInstance(getActivity());
				sso.login(getActivity(), new SSOListener() {
					@Override
					public void onComplete(SSOHTTP data) {
					}
					@Override
					public void onCancel() {
					}
				});
			} else {
				if (code != 0) {
					Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
