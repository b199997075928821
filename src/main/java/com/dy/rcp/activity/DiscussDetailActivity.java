/*
 * Shows one discussion topic, passed in the launching Intent, as the header of a pull-to-refresh
 * list and pages its comments in below it. Each page request goes through H.doGet with a new
 * CommentCallBack, which may render a cached copy and then the network copy of the same page into
 * the shared commentAllList. Commenting or liking first checks the local SSO session, then checks
 * the token on the server, then checks author or purchase status, and only then opens the publish
 * screen or sends the like. A published comment is shown at once and removed again if sending
 * fails. Updated counts are pushed to the list screens through Handlers held by the application
 * object.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.DiscussDetailCommentListAdapter;
import com.dy.rcp.view.fragment.FragmentCDyIndexDiscuss;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 帖子详情
 */
public class DiscussDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImageView;
	private TextView tittleBarText;
	private Pull2RefreshListView commentListView;
	private LinearLayout loveLayout;
	private LinearLayout commentLayout;
	private ImageView loveLabel;
	private TextView commentCountInComLayout;
	private TextView loveCountInComLayout;
	
	private View footer;
	private View headerForListView;
	private ImageView userIcon;
	private TextView userName;
	private TextView publishData;
	private TextView commentCount;
	private TextView loveCount;
	private TextView topicTitle;
	private TextView topicContent;
	private TextView discussTag;
	private TextView discussComment;
	private TextView discussLove;
	/**
	 * Topic read from the Intent in onCreate. Its floorsCount and up values are changed in place
	 * as comments and likes succeed, and every header count text is derived from them.
	 */
	private Discuss discuss;
	private CGridGalleryView grid_gallery_view;
	
	/********************
	 * 请求参数
	 ********************/
	private static final int LOAD_DATA_FINISH = 10;
	/**
	 * currentOperation holds REFRESH_DATA_FINISH or LOAD_DATA_FINISH, so
	 * loadMoreAndRefreshComplete knows which list indicator to stop.
	 */
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int NORMAL = 12;
	/**
	 * Starts at 0, which matches neither constant, so the first load from onCreate stops no
	 * refresh or load-more indicator.
	 */
	private int currentOperation;
	private int currentDirect;

	/**
	 * 1-based page of the latest comment request. When it is 1 the list callback replaces the
	 * list, and for any other value it appends.
	 */
	private int pageNum = 1;
	/**
	 * Total comment count reported by the server. getPageSum turns it into pageSum at ten comments
	 * per page.
	 */
	private int sum;
	private int pageSum;
	/** 控制帖子列表状态，当位于第二层时，不发送信息 */
	private int CANSENDHANLDER;

	/**
	 * One dialog shared by comment loading, the token check and the like request. Each of their
	 * callbacks dismisses it.
	 */
	private LoadingDialog loadingDialog;
	// 标记此discuss在帖子列表中的位置（position)
	private int position;
	
	// 购买情况和作者ID
	private boolean hasPurchased;
	/**
	 * Compared with the signed-in user id in switchDirect, where a match skips the purchase check.
	 * It is 0 when the Intent does not carry it.
	 */
	private int courseAuthorId;
	/**
	 * Only chooses which refusal message switchDirect shows.
	 */
	private boolean isFree;
	
	/** 评论列表适配器 */
	private DiscussDetailCommentListAdapter discussDetailCommentListAdapter;
	/** 评论列表 */
	private ArrayList<DiscussDetail> commentAllList = new ArrayList<DiscussDetail>();
	/** 最近一条本地添加、尚未确认的评论 */
	private DiscussDetail lastLocalComment;

	private Dysso sso;
	/**
	 * Set once CommentCallBack has shown cached data for the current request. Every request resets
	 * it, and onError reads it to choose between a toast and the full no-network view.
	 */
	private boolean hasReadCache;

	/** 帖子详情Handler，用于更新第一层界面数据 */
	private FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	private RCPApp shareHandler;

	/** 日志工具 */
	private Logger logger = LoggerFactory.getLogger(DiscussDetailActivity.class);

	/**
	 * Shown by CommentCallBack.onError when nothing could be displayed. Both refresh and load-more
	 * hide it again before they send a request.
	 */
	private View noInternetView;

	/**
	 * Order matters here. The custom title feature is requested before setContentView, and the
	 * title layout is set after it. discuss must be read from the Intent before initView and
	 * initCommentPullToRefresh, because both use it. Loading starts last, once every view exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.discuss_detail_activity);
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.item_titlebar);
		sso = Dysso.createInstance(this);
		loadingDialog = new LoadingDialog(this, "评论加载中，请稍等...");

		// H needs an application context before any H.doGet below runs.
		H.CTX = getApplicationContext();
		Intent intent = getIntent();
		discuss = (Discuss) intent
				.getSerializableExtra("Discuss");
		Gson gson = new Gson();
		String str = gson.toJson(discuss);
		Log.e("str", str);
		courseAuthorId = intent.getIntExtra("courseAuthorId", 0);
		position = intent.getIntExtra("position", 0);
		CANSENDHANLDER = intent.getIntExtra("CANSENDHANLDER", 0);
		
		// 是否购买时需要
		hasPurchased = intent.getBooleanExtra("hasPurchased", false);
		isFree = intent.getBooleanExtra("isFree", false);
		hasReadCache = false;
		initView();  // 初始化UI
		initCommentPullToRefresh();  // 初始化评论列表集中处理
		
		shareHandler = (RCPApp) getApplication();
		courseDiscussHandler = shareHandler.getCourseDiscussHandler();
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
		setListener();  // 设置监听
		// The token is replaced by asterisks so it does not reach the log.
		logger.info(Config.getDiscussDetailURL(discuss.getTid(),
				"***", pageNum, "asc"));
		loadCommentData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/**
	 * Initial load with the blocking dialog. Resetting pageNum to 1 makes the callback clear the
	 * list instead of appending to it.
	 */
	private void loadCommentData() {
		currentDirect = NORMAL;
		pageNum = 1;
		hasReadCache = false;
		loadingDialog.show();
		H.doGet(
				Config.getDiscussDetailURL(discuss.getTid(),
						Dysso.getToken(), pageNum, "asc"),
				new CommentCallBack());
	}
	
	/**
	 * 初始化评论列表（头部、适配器、下拉刷新与加载更多）
	 */
	private void initCommentPullToRefresh() {
		// The adapter gets the same commentAllList instance that the callbacks later clear and
		// fill in place.
		discussDetailCommentListAdapter = new DiscussDetailCommentListAdapter(this, commentAllList, discuss);
		View header = initHeaderForListView();
		commentListView.addHeaderView(header);
		commentListView.setAdapter(discussDetailCommentListAdapter);
		commentListView.setCanLoadMore(true);
		commentListView.setCanRefresh(true);
		commentListView.setAutoLoadMore(true);
		commentListView.setMoveToFirstItemAfterRefresh(false);
		commentListView.setDoRefreshOnUIChanged(false);
		commentListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doOnRefresh();
			}
		});
		commentListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				doOnLoadMore();
			}
		});
	}

	/**
	 * Pull-down refresh reloads page 1 without the dialog. It re-enables load-more, which the last
	 * page or an error may have switched off.
	 */
	private void doOnRefresh() {
		noInternetView.setVisibility(View.GONE);
		commentListView.setCanLoadMore(true);
		currentOperation = REFRESH_DATA_FINISH;
		pageNum = 1;
		hasReadCache = false;
		logger.info("onRefresh----->" + pageNum + "：" + pageSum);
		H.doGet(
				Config.getDiscussDetailURL(discuss.getTid(),
						Dysso.getToken(), pageNum, "asc"),
				new CommentCallBack());
	}

	/**
	 * pageNum is incremented before the request is sent. If the request fails, the reload path in
	 * CommentCallBack.onError steps it back first. For example, page 2 fails while pageNum is 2,
	 * reload sets it to 1, and this method sets it to 2 again, so the same page is retried.
	 */
	private void doOnLoadMore() {
		noInternetView.setVisibility(View.GONE);
		currentOperation = LOAD_DATA_FINISH;
		pageNum++;
		hasReadCache = false;
		logger.info("onLoadMore----->" + pageNum + "：" + pageSum);
		H.doGet(
				Config.getDiscussDetailURL(discuss.getTid(),
						Dysso.getToken(), pageNum, "asc"),
				new CommentCallBack());
	}
	
	// 设置监听
	private void setListener() {
		loveLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
	}

	/**
	 * Every comment count here is floorsCount minus one. For example, floorsCount 5 is shown as 4
	 * and as "评论（4）".
	 */
	private void setDataInHeaderView(Discuss discuss) {
		logger.info("header discuss--->" + discuss.toString());
		topicTitle.setText(discuss.getName());
		publishData.setText(discuss.getTime());
		topicContent.setText(HTMLRegex.delHTMLTag(discuss.getMsg()));
		userName.setText(discuss.getUname());

		commentCount.setText("" + (discuss.getFloorsCount() - 1));
		commentCountInComLayout.setText("" + (discuss.getFloorsCount() - 1));
		loveCountInComLayout.setText("" + discuss.getUp());
		discussTag.setText(discuss.getTag());
		discussComment.setText("评论（" + (discuss.getFloorsCount() - 1) + "）");
		discussLove.setText("赞（" + discuss.getUp() + "）");
		
		// Gallery HOLDER
		if(discuss.getAttrs() != null && discuss.getAttrs().getImg() != null && ! "".equals(discuss.getAttrs().getImg())){
			String str = discuss.getAttrs().getImg();
			String[] array = str.split("\\|");
			if(array != null && array.length > 0){
				// Gallery width is the screen width minus the horizontal margin on both sides. For
				// example, 1080 - 2 * 32 gives 1016 pixels.
				int w = getResources().getDisplayMetrics().widthPixels;
				int val = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
				w = w - val * 2; 
				grid_gallery_view.setData(this, new ArrayList<String>(Arrays.asList(array)), w);
			}
		}
	}

	/**
	 * 说明: 初始化UI组件
	 */
	private void initView() {
		initTitleBar();
		noInternetView = findViewById(R.id.discuss_detail_activity_no_internet);
		commentListView = (Pull2RefreshListView) findViewById(R.id.discuss_detail_activity_comment_list);
		loveLayout = (LinearLayout) findViewById(R.id.discuss_detail_activity_love_layout);
		commentLayout = (LinearLayout) findViewById(R.id.discuss_detail_activity_comment_layout);
		loveLabel = (ImageView) findViewById(R.id.discuss_detail_activity_love_label);
		commentCountInComLayout = (TextView) findViewById(R.id.discuss_detail_activity_comment_count);
		loveCountInComLayout = (TextView) findViewById(R.id.discuss_detail_activity_love_count);
		// The like icon starts from the topic's own liked flag. A later successful like switches
		// it to the pressed state.
		if (discuss.isUp()) {
			loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
		} else {
			loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_normal));
		}
	}

	/**
	 * 说明: 初始化评论列表的头部视图（帖子内容）
	 */
	private View initHeaderForListView() {
		// The header is inflated without a parent. Every field below must be assigned before
		// setDataInHeaderView runs at the end, because that method writes to all of them.
		headerForListView = LayoutInflater.from(this).inflate(
				R.layout.discuss_detail_aty_header, null);
		userIcon = (ImageView) headerForListView
				.findViewById(R.id.discuss_detail_aty_header_user_icon);
		userName = (TextView) headerForListView
				.findViewById(R.id.discuss_detail_aty_header_username);
		userName.setTextColor(getResources().getColor(R.color.dis_detail_username_color));
		publishData = (TextView) headerForListView
				.findViewById(R.id.discuss_detail_aty_header_publish_data);
		commentCount = (TextView) headerForListView
				.findViewById(R.id.discuss_detail_aty_header_comment_count);
		loveCount = (TextView) headerForListView
				.findViewById(R.id.discuss_item_love_count);
		topicTitle = (TextView) headerForListView
				.findViewById(R.id.discuss_detail_aty_header_topic_title);
		topicTitle.setTextColor(getResources().getColor(R.color.dis_text_color_2));
		grid_gallery_view = (CGridGalleryView)headerForListView.findViewById(R.id.grid_gallery_view);
		topicContent = (TextView) headerForListView
				.findViewById(R.id.discuss_detail_aty_header_topic_content);
		topicContent.setTextColor(getResources().getColor(R.color.dis_text_color_2));
		topicContent.setLineSpacing((float) 10.4, 1);
		discussTag = (TextView) headerForListView
				.findViewById(R.id.discuss_detail_aty_header_tag);
		discussComment = (TextView) headerForListView
				.findViewById(R.id.discuss_detail_aty_header_comment);
		discussLove = (TextView) headerForListView
				.findViewById(R.id.discuss_detail_aty_header_love);
		setDataInHeaderView(discuss);
		return headerForListView;
	}

	/**
	 * 初始化公共标题栏
	 */
	private void initTitleBar() {
		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		tittleBarText.setText("讨论");
		backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
	}

	/**
	 * Handles the result from PublishMsgActivity, request code 1. It builds a local comment from
	 * the returned text and the current user, stamps it with the device's local time, and appends
	 * it. It then sends the publish request, and commentCallBack removes the comment again if the
	 * server refuses it or the request fails.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (resultCode == DiscussDetailActivity.this.RESULT_OK
			        && requestCode == 1) {
			String msg = data
					.getStringExtra("content");
			// tid and pid from the result are only used in the log line. The real request below
			// uses discuss.getTid() and pid 0.
			int tid = data
					.getIntExtra("tid", 0);
			int pid = data
					.getIntExtra("pid", 0);
			SsoDataUsr usr = Dysso.getUsrDataObj();
			DiscussDetail discussDetail = new DiscussDetail();
			discussDetail.setUid(Dysso.getUid());
			discussDetail.setuName(usr.getUsr());
			
			SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
			String date = sDateFormat.format(new    Date());    
				
			discussDetail.setTime(date);
			discussDetail.setMsg(msg);
			lastLocalComment = discussDetail;
			
			// Both branches append at the end of the list.
			if (commentAllList.size() == 0) {
				commentAllList.add(0, discussDetail);
			} else {
				commentAllList.add(commentAllList.size(), discussDetail);
			}
			// The new floor number is the list size plus one. For example, three comments become
			// four, and the new one gets floorNo 5.
			commentAllList.get(commentAllList.size() - 1).setFloorNo(commentAllList.size() + 1);
			// Drops the footer that the list callback adds for an empty comment list, now that a
			// comment exists.
			if (commentAllList.size() >= 0 && footer != null) {
				commentListView.removeFooterView(footer);
			}
			discussDetailCommentListAdapter.notifyDataSetChanged();
			
			// The count goes up before the server answers. revertLocalComment lowers it again on
			// failure.
			discuss.setFloorsCount(discuss.getFloorsCount() + 1);
			updateHeaderData();
			
			logger.info("comm url---->"
					+ Config.getCommentPublishURL(tid, msg, pid, "DISCUSS", "***"));
			// The text is URI-encoded because it is sent inside the query string.
			H.doGet(Config.getCommentPublishURL(discuss.getTid(), Uri.encode(msg), 0 , "DISCUSS", Dysso.getToken()),
					commentCallBack);
			// 控制是否发送Handler消息的变量位
			if (CANSENDHANLDER == 0 && courseDiscussHandler != null) {
				Message message = new Message();
				message.what = 2;
				message.obj = position;
				courseDiscussHandler.sendMessage(message);
			}
			if (courseDiscussOneHandler != null) {
				Message message = new Message();
				message.obj = position;
				message.what = -1;
				courseDiscussOneHandler.sendMessage(message);
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Rewrites every count text from discuss. The header's loveCount view is not touched here.
	 */
	private void updateHeaderData() {
		discussComment.setText("评论（" + (discuss.getFloorsCount() - 1) + "）");
		discussLove.setText("赞（" + discuss.getUp() + "）");
		commentCount.setText("" + (discuss.getFloorsCount() - 1));
		commentCountInComLayout
				.setText("" + (discuss.getFloorsCount() - 1));
		loveCountInComLayout.setText(""
				+ discuss.getUp());
	}
	
	/**
	 * Undoes the optimistic add from onActivityResult. floorsCount is lowered only if the comment
	 * was still in the list, so a second call or a reload in between leaves the count alone. The
	 * reference is cleared in every case.
	 */
	private void revertLocalComment() {
		if (lastLocalComment != null && commentAllList.remove(lastLocalComment)) {
			discussDetailCommentListAdapter.notifyDataSetChanged();
			discuss.setFloorsCount(discuss.getFloorsCount() - 1);
			updateHeaderData();
		}
		lastLocalComment = null;
	}

	/**
	 * Stops only the indicator that matches currentOperation. Any other value stops nothing.
	 */
	private void loadMoreAndRefreshComplete(){
		if (currentOperation == LOAD_DATA_FINISH) {
			commentListView.onLoadMoreComplete();
		}
		if (currentOperation == REFRESH_DATA_FINISH) {
			commentListView.onRefreshComplete();
		}
	}

	/**
	 * Recomputed only on page 1, at ten comments per page, rounding up. For example, sum 25 gives
	 * 3, sum 20 gives 2 and sum 0 gives 0.
	 */
	private void getPageSum() {
		if (1 == pageNum) {
			if (sum % 10 == 0) {
				pageSum = sum / 10;
			} else {
				pageSum = (sum / 10) + 1;
			}
		}
	}

	/**
	 * Back finishes the activity, and the key event is still passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK)){  
            finish();  
        }  
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Liking and commenting both need a valid local session first. After that the token is checked
	 * on the server, with operation 1 for comment and 2 for like.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.discuss_detail_activity_love_layout) { // 点赞
			if (!sso.isSessionValid()) {
				ToastUtil.toastShort("无法点赞，请先登录");
			} else {
				int OPERATION = 2;
				isTokenVaild(Dysso.getToken(), OPERATION);
			}
		} else if (vid == R.id.discuss_detail_activity_comment_layout) { // 评论
			if (!sso.isSessionValid()) {
				ToastUtil.toastShort("无法评论，请先登录");
			} else {
				int OPERATION = 1;
				isTokenVaild(Dysso.getToken(), OPERATION);
			}
		} else if (vid == R.id.backImg) { // 返回
			finish();
		}
	}

	/**
	 * Request code 1 is the one onActivityResult waits for. pid 0 marks a comment on the topic
	 * itself.
	 */
	private void directToPublishMsgAty() {
		Intent pubCommentIntent = new Intent(this,
				PublishMsgActivity.class);
		pubCommentIntent.putExtra("keyword", "DISCUSS");
		pubCommentIntent.putExtra("tid", discuss.getTid());
		pubCommentIntent.putExtra("pid", 0);
		pubCommentIntent.putExtra("Discuss", discuss);
		startActivityForResult(pubCommentIntent, 1);
	}
	
	/**
	 * 校验token是否有效，有效后执行对应操作（1：评论，2：点赞）
	 */
	public void isTokenVaild(String token, int OPERATION) {
		loadingDialog.setMessage("请稍等...");
		loadingDialog.show();
		logger.info(com.dy.sso.config.Config.getSrvAddr()
				+ "sso/api/auth" + "?m=C&token=***");
		H.doGet(com.dy.sso.config.Config.getSrvAddr()
				+ "sso/api/auth" + "?m=C&token=" + token,
				new IsTokenInvalidCallBack(OPERATION));
	}

	/**
	 * Carries the pending operation through a fresh login. On completion the operation goes
	 * through switchDirect, and on cancel it is dropped without a message.
	 */
	private class DiscussDetailSsoCallBack implements SSOListener {

		private int OPERATION;
		
		public DiscussDetailSsoCallBack(int OPERATION) {
			this.OPERATION = OPERATION;
		}
		
		@Override
		public void onComplete(SSOHTTP data) {
			switchDirect(OPERATION);
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * The course author always passes. Other users need hasPurchased, and isFree only decides
	 * which refusal message they see.
	 */
	private void switchDirect(int OPERATION) {
		if ((courseAuthorId != Dysso.getUid())) {
			if (!hasPurchased) {
				if (isFree) {
					ToastUtil.toastShort("您未参与该课程");
				} else {
					ToastUtil.toastShort("您未购买该课程");
				}
			} else {
				doDDSwitchWork(OPERATION);
			}
		} else {
			doDDSwitchWork(OPERATION);
		}
	}

	/**
	 * Operation 1 opens the publish screen, and operation 2 sends the like request under the
	 * dialog. Any other value does nothing.
	 */
	private void doDDSwitchWork(int OPERATION) {
		switch (OPERATION) {
		case 1:
			directToPublishMsgAty();
			break;
		case 2:
			loadingDialog.setMessage("请稍等...");
			loadingDialog.show();
			logger.info("UP URL-->"
					+ Config.UpAndDownURL(discuss.getTid(), "UP",
							"TOPIC", "***"));
			H.doGet(Config.UpAndDownURL(discuss.getTid(), "UP",
					"TOPIC", Dysso.getToken()), upAndDownCallBack);
			break;
		default:
			break;
		}
	}

	/**
	 * A response code of 1 means the server rejected the token, which triggers a new login that
	 * resumes the operation. Any other code continues at once. A body that cannot be parsed only
	 * shows a toast.
	 */
	public class IsTokenInvalidCallBack extends HCallback.HCacheCallback {
		
		private int OPERATION;
		
		public IsTokenInvalidCallBack(int OPERATION) {
			this.OPERATION = OPERATION;
		}
		
		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			loadingDialog.dismiss();
			try {
				JSONObject tokenJsonObject = new JSONObject(data);
				logger.info("结果" + data);
				if (1 == tokenJsonObject.getInt("code")) {
					logger.info("已经登录，token失效");
					sso.login(DiscussDetailActivity.this,
							new DiscussDetailSsoCallBack(OPERATION));
				} else {
					logger.info("已经登录，token未失效");
					switchDirect(OPERATION);
				}
			} catch (Exception e) {
				ToastUtil.toastShort("解析错误" + e.toString());
			}
		}
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingDialog.dismiss();
			ToastUtil.toastShort("当前网络不可用，请检查");
		}

	}
	
	/***************************
	 * 顶和踩帖子回调函数
	 **************************/
	protected HCallback.HCacheCallback upAndDownCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			loadUpAndDownData(data);
		}

		// Code 0 means the like was accepted. The new count is the number shown in
		// loveCountInComLayout plus one, so that text must hold a plain integer, which onCreate
		// and updateHeaderData ensure. Code 1 means the user already liked the topic, and other
		// codes only close the dialog.
		private void loadUpAndDownData(String data) {
			loadingDialog.dismiss();
			logger.info("UP data-->" + data);
			try {
				JSONObject listInfoJsonObject = new JSONObject(
						data.toString());
				int code = (Integer) listInfoJsonObject.get("code");
				logger.info("code----------->" + code);
				if (0 == code) {
					loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
					ToastUtil.toastShort("点赞成功");
					int lovecountNow = Integer.valueOf(loveCountInComLayout.getText().toString());
					logger.info("lovecountNow--->" + lovecountNow);
					loveCountInComLayout.setText("" + (lovecountNow + 1));
					discuss.setUp(Integer.valueOf(loveCountInComLayout.getText().toString()));
					discuss.setUp(true);
					updateHeaderData();
					// Removing the click listener stops further likes from this screen after one
					// succeeds.
					loveLayout.setOnClickListener(null);

					// 返回结果，更改Discuss数据
					logger.info("position----->" + position);
					// 控制是否发送Handler消息的变量位
					if (CANSENDHANLDER == 0 && courseDiscussHandler != null) {
						Message message = new Message();
						message.what = 1;
						message.obj = position;
						courseDiscussHandler.sendMessage(message);
					}
					if (courseDiscussOneHandler != null) {
						Message message = new Message();
						message.obj = position;
						message.what = -1;
						courseDiscussOneHandler.sendMessage(message);
					}
				} else if (1 == code) {
					ToastUtil.toastShort("已赞过");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析错误" + e.toString());
			}
		}
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingDialog.dismiss();
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
	};

	/***************************
	 * 评论回调函数
	 **************************/
	protected HCallback.HCacheCallback commentCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			// Code 0 keeps the locally added comment. Any other code removes it again. A body that
			// cannot be parsed leaves it in place.
			loadingDialog.dismiss();
			try {
				JSONObject commentJsonObject = new JSONObject(data.toString());
				int code = (Integer) commentJsonObject.get("code");
				if (0 == code) {
					logger.info("发送评论 请求成功：code=" + code);
					ToastUtil.toastShort("发送成功");
				} else {
					logger.info("发送评论 请求成功：code=" + code + " ： " + commentJsonObject.getString("msg"));
					revertLocalComment();
					ToastUtil.toastShort("发送失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析错误" + e.toString());
			}
		}
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingDialog.dismiss();
			revertLocalComment();
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
	};

	/****************************** 列表请求回调函数 ******************************/
	public class CommentCallBack extends HCallback.HCacheCallback {
		/**
		 * List size before this request's page was first appended, or -1 until then. Each request
		 * gets a new CommentCallBack, so this value belongs to one request only.
		 */
		private int pageStart = -1;
		@Override
		public void onCache(CBase c, HResp res) throws Exception {
			String data = c.readCahce(res);
			if (data != null) {
				hasReadCache = true;
				loadingDialog.dismiss();
				loadDiscussDetailData(data);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingDialog.dismiss();
			loadMoreAndRefreshComplete();
			if (hasReadCache) {
				if(!InternetUtil.hasInternet(DiscussDetailActivity.this)){					
					ToastUtil.toastShort("当前网络不可用，请检查");
				}
			} else {
				commentListView.setCanLoadMore(false);
				discussDetailCommentListAdapter.setRefreshData(null);
				noInternetView.setVisibility(View.VISIBLE);
				NetTools.createInstance().onReload(new NetRecoverListener() {
					@Override
					public void onReload() {
						// The reload repeats the failed gesture. A failed load-more steps pageNum
						// back because doOnLoadMore adds one again. Any other case, including the
						// first load, reloads page 1 through refresh.
						if(InternetUtil.hasInternet(DiscussDetailActivity.this)){
							if (currentOperation == LOAD_DATA_FINISH) {
								if (1 != pageNum) {
									pageNum = pageNum - 1;
								}
								
								doOnLoadMore();
							} else if (currentOperation == REFRESH_DATA_FINISH) {
								doOnRefresh();
							} else {
								doOnRefresh();
							}
						}else{
							ToastUtil.toastShort("当前网络不可用，请检查");
						}
					}
				}, noInternetView);
			}
		}
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			loadingDialog.dismiss();
			loadDiscussDetailData(data);
		}
		/**
		 * The "data" object is read before the code is checked, so a body without it goes to the
		 * JSONException toast instead of "加载失败".
		 */
		private void loadDiscussDetailData(String data) {
			logger.info("data--------->" + data);
			Gson gson = new Gson();
			try {
				JSONObject ddJsonObject = new JSONObject(data.toString());
				JSONObject ddlistJsonObject = (JSONObject) ddJsonObject.get("data");
				if (0 == (Integer) ddJsonObject.get("code")) {
					logger.info("discussList 请求成功：" + (Integer) ddJsonObject.get("code"));
					LinkedList<DiscussDetail> ddDataList = gson.fromJson(
							ddlistJsonObject.get("list").toString(),
							new TypeToken<LinkedList<DiscussDetail>>() {
							}.getType());
					// topic is optional. When present, it refreshes the like and comment counts
					// from the server.
					if(ddlistJsonObject.has("topic")){
						JSONObject ddTopicJsonObject = (JSONObject) ddlistJsonObject.get("topic");
						int upNew = (Integer) ddTopicJsonObject.get("up");
						int floorCountNew = (Integer) ddTopicJsonObject.get("floorsCount");
						discuss.setUp(upNew);
						discuss.setFloorsCount(floorCountNew);
						updateHeaderData();
						loveCountInComLayout.setText(""
								+ upNew);
						commentCountInComLayout.setText(""
								+ (floorCountNew - 1));
					}

					// total sets pageSum only while pageNum is 1. Later pages keep the page count
					// from the first response.
					sum = (Integer) ddlistJsonObject.get("total");
					getPageSum();

					// Page 1 replaces the list and later pages are appended. Because both onCache
					// and onSuccess can run for one request, the clear or the trim back to
					// pageStart keeps a page from being listed twice.
					if (1 == pageNum) {
						commentAllList.clear();
					} else if (pageStart < 0) {
						pageStart = commentAllList.size();
					} else {
						while (commentAllList.size() > pageStart) {
							commentAllList.remove(commentAllList.size() - 1);
						}
					}
					commentAllList.addAll(ddDataList);

					discussDetailCommentListAdapter.setRefreshData(commentAllList);
					discussDetailCommentListAdapter.notifyDataSetChanged();

					// The empty-list footer is inflated only for the first response that has no
					// comments. Once it exists this block is skipped, and onActivityResult removes
					// it when the first comment is added.
					if (footer == null) {
						if (commentAllList.size() == 0) {
							footer = LayoutInflater
									.from(DiscussDetailActivity.this).inflate(
											R.layout.discuss_detail_list_footer, null);
							commentListView.addFooterView(footer);
						} else {
							commentListView.removeFooterView(footer);
						}
						
					}
					// Load-more is switched off on the last page. For example, sum 25 gives
					// pageSum 3, so page 3 switches it off. With sum 0, pageSum is 0 and page 1
					// already switches it off.
					if (pageNum >= pageSum) {
						commentListView.setCanLoadMore(false);
					} else {
						commentListView.setCanLoadMore(true);
					}
					
					// This stops the pull or load indicator that matches the current operation.
					// The else branch below stops it for other codes.
					loadMoreAndRefreshComplete();
					
				} else {
					logger.info("discuss 请求失败："
							+ (Integer) ddJsonObject.get("code"));
					loadMoreAndRefreshComplete();
					ToastUtil.toastShort("加载失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析错误" + e.toString());
			}
		}
	}

}
