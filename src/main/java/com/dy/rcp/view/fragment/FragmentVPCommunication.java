/*
 * Shows a course's discussion list as a lazily loaded page of the course detail screen.
 * onCreateView reads the course id, user id, purchase and free flags from the activity intent,
 * inflates or reuses the root view, registers a CourseDiscussOneHandler with RCPApp, and calls
 * lazyLoad. lazyLoad proceeds only once the views exist and LazyFragment reports the page visible,
 * and it fetches the list when none is held. TrendCallBack parses cached or fresh JSON in
 * dealDatas, rebuilds the adapter, sizes the ListView and reports the height to the host activity.
 * Handler messages refetch the list and patch upvote or floor counts in place, and
 * updateCommmunicationStatus pushes purchase changes into the adapter.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.TrendListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentVPCommunication extends LazyFragment implements CourseDetailActivity.UpdateCommmunicationListener {

	private Logger L = LoggerFactory.getLogger(FragmentVPCommunication.class);
	private final String TAG = FragmentVPCommunication.class.getName();
	private View rootView;
	private int courseId;
	private int uid;

	private View noInternetView;
	private LinearLayout topLayout;

	private View mainView;

	private RelativeLayout noneLayout;

	/**
	 * Reread from the intent on each onCreateView; hasPurchased can later be changed by
	 * updateCommmunicationStatus.
	 */
	private boolean hasPurchased,isFree;

	private ListView disListView;

	private TrendListAdapter trendListAdapter;

	public Dysso sso;

	/**
	 * Starts empty so the first visible lazyLoad fetches; dealDatas replaces it with a new list on
	 * each successful reply, and handler indexes refer to that latest list.
	 */
	private ArrayList<Discuss> disDataLists = new ArrayList<>();

	private FragmentActivity context;

	private CourseDiscussOneHandler courseDiscussOneHandler;

	private RCPApp shareHandler;

	private String courseName;

	/**
	 * Set true only at the end of onCreateView, after the views are found, because lazyLoad
	 * touches topLayout and noInternetView.
	 */
	public boolean isPrepared;

	/**
	 * Sent to the host before any reply has arrived; after each successful parse it holds the
	 * height returned by ViewUtil, so revisiting the page restores that height.
	 */
	private int lastHeight = 750;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing extras fall back to 0 and false.
		courseId = getActivity().getIntent().getIntExtra("id", 0);
		uid = getActivity().getIntent().getIntExtra("uid", 0);
		hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
		isFree=getActivity().getIntent().getBooleanExtra("isFree", false);
        if (sso == null)
            sso = Dysso.createInstance(getActivity());
		context = getActivity();
		// A reused root view keeps the references found by initView, whose null checks skip the
		// lookups the second time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.discuss_in_coursedetail, container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		// Stores the application context in H's static field before lazyLoad below can start a
		// request.
		H.CTX = getActivity().getApplicationContext();
		initView();
		
		shareHandler = (RCPApp) getActivity().getApplication();
		// Each view creation registers a fresh handler with RCPApp, replacing the previous one;
		// the no-argument Handler binds to the Looper of the thread running onCreateView.
		courseDiscussOneHandler = new CourseDiscussOneHandler();
		shareHandler.setCourseDiscussOneHandler(courseDiscussOneHandler);
		
		// isPrepared must be set before lazyLoad, which otherwise returns at once.
		isPrepared=true;
		lazyLoad();
		
		return rootView;
	}

	private void initView() {

		if (noInternetView == null)
			noInternetView = rootView.findViewById(R.id.discuss_in_coursedetail_no_internet);
		if (topLayout == null)
			topLayout = (LinearLayout) rootView.findViewById(R.id.discuss_in_coursedetail_top);

		if (mainView == null)
			mainView = rootView.findViewById(R.id.discuss_in_coursedetail_main);
		if (disListView == null)
			disListView = (ListView) rootView.findViewById(R.id.discuss_in_detail_discuss_topic_list);
		if (noneLayout == null)
			noneLayout = (RelativeLayout) rootView.findViewById(R.id.discuss_in_coursedetail_noneLayout);
	}
	
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible)
			return;
		// The stored height is reported even when no fetch follows, so the host resizes to this
		// page's last height whenever it becomes visible.
		if (getActivity()instanceof FragmentVPComment.VPUpdateHeigthListener){
			((FragmentVPComment.VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);
		}
		topLayout.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);

		// Fetches only while the list is empty: once a reply with items has been parsed, later
		// visits reuse it, but a reply with an empty list makes the next visit fetch again.
		if (disDataLists.size() == 0)
			loadIntroduceData();
	}

	private void loadIntroduceData() {
		// log the url without the token
		Log.i(TAG, Config.getTrendURL(courseId, ""));
		H.doGet(Config.getTrendURL(courseId, Dysso.getToken()), new TrendCallBack(disListView, noneLayout));
		this.L.info(Config.getTrendURL(courseId, ""));
	}

	/**
	 * Keeps only the placeholder layout; the ListView argument is not stored, and dealDatas works
	 * on the fragment's own disListView.
	 */
	public class TrendCallBack extends HCallback.HCacheCallback {
		RelativeLayout noneLayout;

		public TrendCallBack(ListView listView, RelativeLayout noneLayout) {
			this.noneLayout = noneLayout;
		}

		@Override
		public void onCache(CBase c, HResp res, String cache) throws Exception {
			super.onCache(c, res, cache);
			// Only a non-empty cached body is parsed; otherwise the screen waits for onSuccess or
			// onError.
			if (cache != null && !"".equals(cache)) {
				dealDatas(cache);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			L.info("FragmentVPCommunication --> onError" + err);

			// The offline view and reload hook appear only when no cached body exists; with a
			// cache present the view is left as it is.
			if (cache == null || "".equals(cache)) {
				noInternetView.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.GONE);
				NetTools.createInstance().onReload(new NetRecoverListener() {
					@Override
					public void onReload() {
						// A retry calls lazyLoad, which shows topLayout, hides the offline view
						// again and refetches if the list is still empty.
						if (InternetUtil.hasInternet(getActivity())) {
							lazyLoad();
						} else {
							ToastUtil.toastShort("当前网络不可用，请检查");
						}
					}
				}, noInternetView);
			}
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			L.info("FragmentVPCommunication --> onSuccess");
			// When onCache has already run, this call parses the fresh body and replaces the
			// cached list and adapter.
			dealDatas(data);
		}

		/**
		 * Expects {"code":int,"data":{"list":[...]}}. With code 0 the whole list is replaced, and
		 * any other code shows "msg" as a toast. "data" is read before the code check, so a reply
		 * without it, or with null there, ends in the JSONException branch.
		 */
		private void dealDatas(String data) {
			Gson gson = new Gson();

			JSONObject dis_JsonObject = null;

			try {
				dis_JsonObject = new JSONObject(data.toString());

				JSONObject list_JsonObject = dis_JsonObject.getJSONObject("data");

				// The cast requires "code" to be a JSON integer.
				if ((Integer) dis_JsonObject.get("code") == 0) {

					Log.i(TAG, "discuss 请求成功：" + (Integer) dis_JsonObject.get("code"));

					disDataLists = gson.fromJson(list_JsonObject.get("list").toString(),
							new TypeToken<ArrayList<Discuss>>() {
							}.getType());

					Log.i(TAG, "disDataLists----->" + disDataLists.size());
					Log.i(TAG, "disDataLists----->" + disDataLists.toString());
					// A new adapter is built on every reply, taking the purchase and free flags as
					// they stand at that moment.
					trendListAdapter=new TrendListAdapter(disDataLists, context, courseId, courseName, uid, hasPurchased, isFree);
					disListView.setAdapter(trendListAdapter);
					
					// The height is measured after setAdapter, because it is computed from the
					// adapter's children.
					int height = ViewUtil.setListViewHeightBasedOnChildren(disListView);
					trendListAdapter.notifyDataSetChanged();
					disListView.invalidate();
					disListView.requestLayout();
					
					lastHeight=height;
					if (getActivity()instanceof FragmentVPComment.VPUpdateHeigthListener){
						((FragmentVPComment.VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);
					}
					Log.i(TAG, "discussListAdapter count------>" + trendListAdapter.getCount());

					// With no items, a placeholder appears instead of the list. Tapping it opens
					// the add dialog with the course, user and purchase state. With items, the list
					// comes back in its place.
					if (trendListAdapter.getCount() == 0) {
						noneLayout.setVisibility(View.VISIBLE);
						disListView.setVisibility(View.GONE);
						noneLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putInt("courseId", courseId);
								bundle.putInt("uid", uid);
								bundle.putBoolean("hasPurchased", hasPurchased);
								FragmentCDyAddDialog fragmentCDyAddDialog = new FragmentCDyAddDialog();
								fragmentCDyAddDialog.setArguments(bundle);
								FragmentTransaction ft = getChildFragmentManager().beginTransaction();
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
								// Shown through the child fragment manager, so the dialog belongs
								// to this fragment.
								fragmentCDyAddDialog.show(ft, "send");
							}
						});
					} else {
						noneLayout.setVisibility(View.GONE);
						disListView.setVisibility(View.VISIBLE);
					}

				} else {
					Log.i(TAG, "discuss 请求失败：" + (Integer) dis_JsonObject.get("code"));
					// A reply without "msg" throws JSONException here and ends in the parse-error
					// toast below.
					ToastUtil.toastShort(dis_JsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析出错");
			}
		}
	}

	/**
	 * Values of msg.what: these four only switch from the placeholder back to the list, while 11
	 * and 12 patch a single item.
	 */
	private static final int NOTE = 0x000000;
	private static final int ASK = 0x000001;
	private static final int DISCUSS = 0x000002;
	private static final int WEIBO = 0x000003;

	public final class CourseDiscussOneHandler extends Handler {

		@Override
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			// Message.getData() creates an empty Bundle when none was set, so this check passes
			// for every message.
			Bundle data = msg.getData();
			Discuss discussUpdate = new Discuss();
			if (data != null) {
				SsoDataUsr usr = Dysso.getUsrDataObj();
				discussUpdate.setUname(usr.getUsr());
				discussUpdate.setTid(usr.getTid());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
				discussUpdate.setTime(df.format(new Date()));
				discussUpdate.setMsg(data.getString("msg"));
				discussUpdate.setName(data.getString("name"));
				discussUpdate.setFloorsCount(1);

				super.handleMessage(msg);
				Log.i(TAG, "------------------what----------------" + msg.what);

				// Every message starts a refetch. Its reply is handled later through dealDatas, so
				// the in-place patches below act on the current list first and are then replaced
				// by the server's list.
				H.doGet(Config.getTrendURL(courseId, Dysso.getToken()), new TrendCallBack(disListView, noneLayout));
				switch (msg.what) {
				case NOTE:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				case ASK:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				case DISCUSS:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				case WEIBO:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				// Marks the item at the index parsed from msg.obj and raises its count by one, for
				// example from 4 to 5 for obj "2". The guard only checks that the list is not
				// empty, so the index must still be within range.
				case 11:
					// msg.obj holds the index of the upvoted item
					if (disDataLists.size() >= 1) {
						disDataLists.get(Integer.parseInt(msg.obj.toString())).setUp(true);
						disDataLists.get(Integer.parseInt(msg.obj.toString()))
								.setUp(disDataLists.get(Integer.parseInt(msg.obj.toString())).getUp() + 1);
						trendListAdapter.changData(disDataLists);
						trendListAdapter.notifyDataSetChanged();
					}
					break;
				// Raises the floor count of the item at the parsed index by one, for example from
				// 3 to 4.
				case 12:
					// msg.obj holds the index of the item that got a new floor
					if (disDataLists.size() >= 1) {
						disDataLists.get(Integer.parseInt(msg.obj.toString()))
								.setFloorsCount(disDataLists.get(Integer.parseInt(msg.obj.toString())).getFloorsCount() + 1);
						trendListAdapter.changData(disDataLists);
						trendListAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}

	}
	

	@Override
	public void updateCommmunicationStatus(boolean hasPurchased) {
		// Stored so adapters built by later replies get the new state; an existing adapter is
		// updated and redrawn at once.
		this.hasPurchased = hasPurchased;
		if (trendListAdapter!=null){
			trendListAdapter.changePurchased(hasPurchased);
			trendListAdapter.notifyDataSetChanged();
		}

	}
	 

}
