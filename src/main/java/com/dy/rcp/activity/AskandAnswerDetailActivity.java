/*
 * Shows one question-and-answer topic: a header with the question's author, text, images and
 * counts, above a pull-to-refresh list of paged answers fetched from the server. onCreate reads
 * the topic item and access flags from the Intent, builds the views and requests page one.
 * Refresh, load-more and network-recovery retries all issue the same page request, whose
 * WendaAnswerCallBack merges results into wendaAllList and updates counts, the empty footer and
 * load-more state. The like and answer buttons check the local session, then verify the token with
 * the SSO server, then check authorship or purchase before acting. A published answer is shown
 * locally before the server confirms it and is removed if publishing fails.
 */
package com.dy.rcp.activity;

import android.app.Activity;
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
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AQListAdapter;
import com.dy.rcp.view.fragment.FragmentCDyIndexAsk;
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

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AskandAnswerDetailActivity extends BaseActivity implements View.OnClickListener{
	
	

	private static final String TAG = "RADetailActivity";
	protected static final Logger LOGGER = LoggerFactory.getLogger(AskandAnswerDetailActivity.class);
	private LinearLayout loveLayout;
	private LinearLayout wendaLayout;
	private TextView titleText;
	private ImageView backImg;
	private ImageView loveLabel;
	private TextView loveCount;
	private TextView wendaCount;
	private View noInternetView;
	/**
	 * True once a cached response has been rendered for the current request; reset before every
	 * request so onError can tell whether anything is on screen.
	 */
	private boolean hasReadCache;
	private LoadingDialog loadingDialog;
	private Dysso sso;
	/**
	 * Index supplied by the caller, sent back as the message obj to the application's shared
	 * handlers.
	 */
	private int position;
	
	private CDyItem cDyItem;
	private RCPApp shareHandler;	
	private FragmentCDyIndexAsk.CourseAskHandler courseAskHandler;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	/**
	 * courseAskHandler is notified only when this is 0; courseDiscussOneHandler is notified
	 * whatever its value.
	 */
	private int CANSENDHANLDER;
	/**
	 * Together with hasPurchased this gates liking and answering in switchDirect; a user whose uid
	 * equals this id skips the purchase check.
	 */
	private int courseAuthorId;
	private boolean hasPurchased;
	
	//ListView1以下的成员
	 private Pull2RefreshListView wendaAnswerList;
	 /**
	  * Total answer count from the response's "total" field, the input to getPageSum.
	  */
	 private int sum;
	 private AQListAdapter wendaListAdapter;
	 /**
	  * One-based page last requested; reset to 1 on refresh, incremented on load-more and clamped
	  * to pageSum once the last page arrives.
	  */
	 private int pageNum = 1;
	 private int pageSum;
	 /**
	  * Backing list handed to the adapter; cleared for page 1 and extended for later pages, so
	  * adapter and activity see the same rows.
	  */
	 private ArrayList<DiscussDetail> wendaAllList = new ArrayList<DiscussDetail>();
	 /** 最近一条本地添加、尚未确认的回答 */
	 private DiscussDetail lastLocalAnswer;
	 private static final int LOAD_DATA_FINISH = 10;
	 private static final int REFRESH_DATA_FINISH = 11;
	 /**
	  * Records whether the running request is a refresh or a load-more so the matching indicator
	  * is stopped; it stays 0 for the initial load, which stops neither.
	  */
	 private int currentOperation;
	 /**
	  * Empty-state view, inflated lazily by the answer callback and removed once answers exist.
	  */
	 private View footer ;

	//头部数据
	 private TextView userName;
	 private TextView answerDate;
	 private CGridGalleryView grid_gallery_view;
	
	 private TextView answerCount;
	 private TextView answerContent;
	 private TextView answerTag;
	 private TextView answerComment;
	 private TextView answerLove;
	 private TextView answerTitle;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, and the custom title feature is requested
		// before setContentView, as Android requires; setFeatureInt then installs the title
		// layout.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.ra_detail_activity);  
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		
		// The HTTP helper gets the application context here, before any H.doGet in this screen
		// runs.
		H.CTX = getApplicationContext();
		sso = Dysso.createInstance(this);
		
		this.loadingDialog = new LoadingDialog(this, "数据加载中，请稍等...");
		
		// Every later step reads cDyItem, so callers must pass the topic under the key "cDyItem".
		cDyItem = (CDyItem)getIntent().getSerializableExtra("cDyItem");
		position = getIntent().getIntExtra("position", 0);
		CANSENDHANLDER = getIntent().getIntExtra("CANSENDHANLDER", 0);
		courseAuthorId = getIntent().getIntExtra("courseAuthorId", 0);
		hasPurchased = getIntent().getBooleanExtra("hasPurchased", false);
		hasReadCache = false;
		
		// Order matters: initView finds the views that initWendaPullToRefresh, setData and
		// setListener use, and the list header built next reads cDyItem, which must already be
		// set.
		initView();
		initWendaPullToRefresh();
		setData();
		setListener();
		
		// The handlers come from the application and may be null; every send below checks for
		// that.
		shareHandler = ((RCPApp)getApplication());
		
		courseAskHandler = shareHandler.getCourseAskHandler();
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
				
		if(cDyItem.getIsUp()){
			loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
		}else{
			loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_normal));
		}
		
		//初始化问答并展示内容		
		loadWendaData();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The initial load shows the blocking dialog, which loadRADetailData or onError dismisses;
	 * pages are requested in "desc" order.
	 */
	private void loadWendaData(){
		loadingDialog.show();
		pageNum = 1;
		hasReadCache = false;
		Log.i(TAG,"rad tid-->"+cDyItem.getTid()+" page-->"+pageNum);
		H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), pageNum, "desc"), new WendaAnswerCallBack());
	}
	
	private void setData() {
		// The answer count shown is floorsCount minus one, for example 6 floors display 5.
		loveCount.setText(""+cDyItem.getUp());
		wendaCount.setText(""+(cDyItem.getFloorsCount()-1));
		
	}

	//判断token是否失效
	public void isTokenVaild(String token,int OPERATION){
		// The server's answer is handled by IsTokenInvalidCallBack, which carries OPERATION and
		// calls switchDirect when the token is still accepted.
		loadingDialog.setMessage("请稍等...");
		loadingDialog.show();
		H.doGet(com.dy.sso.config.Config.getSrvAddr()+"sso/api/auth?m=C&token="+token, new IsTokenInvalidCallBack(OPERATION));
	}
	
	//判断已经登录的情况下跳转
	private void switchDirect(int OPERATION){
		// The course author always proceeds; anyone else must have purchased the course, otherwise
		// a toast is shown and nothing happens.
		if(courseAuthorId != Dysso.getUid()){
			if(!hasPurchased){
				ToastUtil.toastShort("您未参与该课程");
				return;
			}
			else
				doRADSwitchWork(OPERATION);
		}else
			doRADSwitchWork(OPERATION);
	}
	
	private void doRADSwitchWork(int OPERATION){
		// 1 opens the publish screen for a result; 2 sends a like request answered by
		// upAndDownCallBack; any other value does nothing.
		switch (OPERATION) {
		//跳转到问答发布页面
		case 1:
			directToPublishMsgAty();
			break;
			//点赞
		case 2:
			loadingDialog.setMessage("请稍等...");
			loadingDialog.show();
			Log.i(TAG,"RAD UP tid-->"+cDyItem.getTid());
			H.doGet(Config.UpAndDownURL(cDyItem.getTid(),"UP","TOPIC",Dysso.getToken()), upAndDownCallBack);
			break;
		default:
			break;
		}
		
	}
	
	private void loadMoreAndRefreshComplete(){
		// The two checks are independent; with currentOperation still 0 after the initial load,
		// neither indicator is touched.
		if(currentOperation == LOAD_DATA_FINISH){
			wendaAnswerList.onLoadMoreComplete();
		}
		if(currentOperation == REFRESH_DATA_FINISH){
			wendaAnswerList.onRefreshComplete();
		}
	}
	
	private void getPageSum(){
		// Only recomputed while on page 1, so later pages keep the page count from the first
		// response. It rounds up in tens: sum 25 gives 25/10 + 1 = 3 pages, sum 20 gives exactly
		// 2.
		if(1 == pageNum){
			if(sum % 10 == 0){
				pageSum = sum/10;
			}else{
				pageSum = sum/10 +1;
			}
		}
	}
	
	 /**
	  * Built once; the text views it stores are reused later by updateHeaderData.
	  */
	 private View initHeaderForListView() {
		 
	        View rad_aty_header = LayoutInflater.from(this).inflate(R.layout.ra_detail_aty_header,null);
	        userName = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_username);
	        answerDate = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_date);
	        answerCount = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_answer_count);
	        answerContent = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_content);
	        grid_gallery_view = (CGridGalleryView) rad_aty_header.findViewById(R.id.grid_gallery_view);
	        answerTitle = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_title);
	        answerTag = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_tag);
	        answerComment = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_comment);
	        answerLove = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_love);

	        setHeaderData(cDyItem);
	        return rad_aty_header;
	    }

	    /**
	     * The message is shown with HTML tags stripped. Image paths come as one string split on
	     * "|", so "a.jpg|b.jpg" gives two gallery entries, laid out in the screen width minus the
	     * horizontal margin on both sides, e.g. 1080 - 2*32 = 1016 pixels.
	     */
	    private void setHeaderData(CDyItem cDyItem){
	    	userName.setText(cDyItem.getUname());
	    	answerDate.setText(cDyItem.getTime());
	    	answerCount.setText((cDyItem.getFloorsCount()-1)+"回答");
	    	answerContent.setTextColor(getResources().getColor(R.color.dis_text_color_2));
	    	answerContent.setLineSpacing(10.4f,1f);
	    	answerContent.setText(HTMLRegex.delHTMLTag(cDyItem.getMsg()));
	    	answerTitle.setTextColor(getResources().getColor(R.color.dis_text_color_2));
	    	answerTitle.setText(cDyItem.getName());
	    	answerContent.setTextColor(getResources().getColor(R.color.dis_text_color_2));
	        answerComment.setText("评论（"+(cDyItem.getFloorsCount()-1)+"）");
	        answerLove.setText("赞（"+cDyItem.getUp()+"）");
	        answerTag.setText(cDyItem.getTag());
			   if(null != cDyItem.getAttrs() && null != cDyItem.getAttrs().getImg() && !"".equals(cDyItem.getAttrs().getImg())){
					String []array = cDyItem.getAttrs().getImg().split("\\|");
					if(null != array && array.length>0){
						int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
						int margin = this.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
						int maxWidth = screenWidth-margin*2;
							grid_gallery_view.setData(this, new ArrayList<String>(  
							Arrays.asList(array)),maxWidth);
					}
				}
	    }
	
	private void setListener() {
		backImg.setOnClickListener(this);
		loveLayout.setOnClickListener(this);
		wendaLayout.setOnClickListener(this);
	}


	private void initView() {
		initTitleBar();
		noInternetView = findViewById(R.id.ra_detail_activity_no_internet);
		wendaAnswerList = (Pull2RefreshListView) findViewById(R.id.ra_detail_activity_wenda_list);
		loveLayout = (LinearLayout) findViewById(R.id.ra_detail_activity_love_layout);
		wendaLayout = (LinearLayout) findViewById(R.id.ra_detail_activity_wenda_layout);
		loveCount = (TextView) findViewById(R.id.ra_detail_activity_love_count);
		wendaCount = (TextView) findViewById(R.id.ra_detail_activity_wenda_count);		
		loveLabel = (ImageView) findViewById(R.id.ra_detail_activity_love_label);
		
	}
	
	 /**
	  * The adapter is given courseAuthorId and hasPurchased and shares wendaAllList, so later
	  * changes to that list need only notifyDataSetChanged.
	  */
	 public void initWendaPullToRefresh() {

			wendaListAdapter = new AQListAdapter(this, courseAuthorId, hasPurchased);

	        View header = initHeaderForListView();
	        wendaAnswerList.addHeaderView(header);
	        wendaListAdapter.setRefreshData(wendaAllList);
	        wendaAnswerList.setAdapter(wendaListAdapter);
	        wendaAnswerList.setCanLoadMore(true);
			wendaAnswerList.setCanRefresh(true);
			// 自动加载更多
			wendaAnswerList.setAutoLoadMore(true);
			wendaAnswerList.setMoveToFirstItemAfterRefresh(false);
			wendaAnswerList.setDoRefreshOnUIChanged(false);
			wendaAnswerList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					doOnRefresh();
				}
			});

			// 加载更多监听
			wendaAnswerList.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					doOnLoadMore();
				}
			});
		}
	 
	 private void doOnRefresh() {
		 	// Re-enables load-more, since reaching the last page earlier may have switched it off.
		 	noInternetView.setVisibility(View.GONE);
			wendaAnswerList.setCanLoadMore(true);
			currentOperation = REFRESH_DATA_FINISH;
			pageNum = 1;
			hasReadCache = false;
			Log.i(TAG,"onRefresh------->tid="+cDyItem.getTid()+" page="+pageNum);
			H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(),Dysso.getToken(),pageNum, "desc"), new WendaAnswerCallBack());
	 }
	 private void doOnLoadMore() {
		 	noInternetView.setVisibility(View.GONE);
			currentOperation = LOAD_DATA_FINISH;
			// pageNum moves forward before the request; the network-recovery retry steps it back
			// so a failed page is requested again rather than skipped.
			this.pageNum += 1;
			hasReadCache = false;
			Log.i(TAG,"onLoadMore--------->tid="+cDyItem.getTid()+" page="+pageNum);
			H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(),Dysso.getToken(),pageNum, "desc"), new WendaAnswerCallBack());
	 }

	private void initTitleBar(){
		titleText = (TextView) findViewById(R.id.tittleBarText);
		titleText.setText("问答详情");
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setVisibility(View.VISIBLE);
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and the key event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.backImg) {
			finish();
		} else if (id == R.id.ra_detail_activity_love_layout) {//课程点赞
			// The local session check happens first; the server token check follows only for a
			// logged-in user.
			if (!sso.isSessionValid()) {
				ToastUtil.toastShort( "无法点赞，请先登录");
			}else{
				final int OPERATION = 2;
				isTokenVaild(Dysso.getToken(),OPERATION);
			}
		} else if (id == R.id.ra_detail_activity_wenda_layout) {//问答，即发表评论
			if (!sso.isSessionValid()) {
				ToastUtil.toastShort( "无法发表问答，请先登录");
			}else{
				final int OPERATION = 1;
				isTokenVaild(Dysso.getToken(),OPERATION);			
			}			
		}
	}	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Request code 1 is the one used by directToPublishMsgAty; the published text arrives as
	    // "content".
	    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String msg  = data.getStringExtra("content");
			int tid = data.getIntExtra("tid", 0);
			int pid = data.getIntExtra("pid", 0);
			SsoDataUsr usr = Dysso.getUsrDataObj() ;
			DiscussDetail detail = new DiscussDetail();
			detail.setUid(Dysso.getUid());
			detail.setuName(usr.getUsr());
			String date = "";
			SimpleDateFormat sDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"); 
			date = sDateFormat.format(new Date());  
			detail.setTime(date);
			detail.setMsg(msg);
			// Remembered so commentCallBack can remove this answer if the server rejects it.
			lastLocalAnswer = detail;
			// Inserted at the top only when every answer is already loaded, e.g. floorsCount 4 and
			// 3 rows in the list; otherwise only the counts change.
			if(wendaAllList.size()==cDyItem.getFloorsCount()-1){
				wendaAllList.add(0,detail);//将其添加到第一位
			}
			if((wendaAllList.size() >= 0) && (null!=footer)){
				wendaAnswerList.removeFooterView(footer);
			}			
			wendaListAdapter.notifyDataSetChanged();
			// floorsCount rises whether or not the row was inserted; revertLocalAnswer lowers it
			// by the same amount.
			cDyItem.setFloorsCount(cDyItem.getFloorsCount()+1);
			updateHeaderData();
			Log.i(TAG,"comm tid---->"+tid+" pid---->"+pid);
			// The list and counts are updated before the publish request is sent; the message is
			// URL-encoded into the query string.
			H.doGet(Config.getCommentPublishURL(cDyItem.getTid(), Uri.encode(msg), 0, "DISCUSS", Dysso.getToken()), commentCallBack);
			if(CANSENDHANLDER == 0){
				if(null != courseAskHandler){
					Message message = new Message();
					message.what = 2; 
					message.obj = position;
					courseAskHandler.sendMessage(message);
				}
			}
			// Sent regardless of CANSENDHANLDER, unlike the courseAskHandler message above.
			if(null != courseDiscussOneHandler){
				Message message = new Message();
				message.what = -1;
				message.obj = position;
				courseDiscussOneHandler.sendMessage(message);
			}
		}

	    super.onActivityResult(requestCode, resultCode, data);
	}  
	
	private void updateHeaderData() {
		// All five count labels are rebuilt from cDyItem, so callers update cDyItem before calling
		// this.
		answerComment.setText("评论（"+(cDyItem.getFloorsCount()-1)+"）");
		answerLove.setText("赞（"+cDyItem.getUp()+"）");
		loveCount.setText(""+cDyItem.getUp());
		wendaCount.setText(""+(cDyItem.getFloorsCount()-1)); 
		answerCount.setText((cDyItem.getFloorsCount()-1)+"回答");
	}


	//跳转到问答发布界面
	private void directToPublishMsgAty() {
		Intent pubCommentIntent = new Intent(this,PublishMsgActivity.class);
		pubCommentIntent.putExtra("tid", cDyItem.getTid());
		pubCommentIntent.putExtra("pid", 0);
		pubCommentIntent.putExtra("CDyItem", cDyItem);
		// Request code 1 is what onActivityResult matches to handle the published answer.
		startActivityForResult(pubCommentIntent, 1);
	}
	//token是否过期回调
	public class IsTokenInvalidCallBack extends HCallback.HCacheCallback{
		
		private int OPERATION;
		
		public IsTokenInvalidCallBack(int OPERATION) {
			super();
			this.OPERATION = OPERATION;
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			loadingDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(data);
				//已经登录状态，则判断是否token失效
				int code = (Integer)jsonObject.getInt("code");
				// Code 1 means the token is rejected; any other code lets the pending operation
				// continue.
				if(code==1){
					Log.i(TAG,"已经登录，token失效");
					ToastUtil.toastShort("请先登录");
				}else{
					//表示token没失效
					Log.i(TAG,"已经登录，token未失效");
					switchDirect(OPERATION);
				}
			} catch (Exception e) {
				ToastUtil.toastShort("解析错误"+e.toString());
			}
			
		}
		
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingDialog.dismiss();
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
	}
	
	private class RADetailSsoCallBack implements SSOListener{
		private int OPERATION;
		
		/**
		 * On SSO completion the stored operation resumes through switchDirect; cancelling does
		 * nothing.
		 */
		public RADetailSsoCallBack(int OPERATION) {
			super();
			this.OPERATION = OPERATION;
		}

		@Override
		public void onComplete(SSOHTTP data) {
			Log.i(TAG,"当前token已获取");
			switchDirect(OPERATION);
			
		}

		@Override
		public void onCancel() {
			
		}		
	}
	
		
/**
 * 点赞回调类
 */
	protected HCallback.HCacheCallback upAndDownCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			loadingDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(data.toString());
				int code = (Integer) jsonObject.get("code");
				// Code 0 is a new like, 1 means already liked, and other codes are ignored without
				// a message.
				if (code == 0) {
					// 点赞成功，并将首页的点赞数加1并更新
					loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
					ToastUtil.toastShort("点赞成功");
					// The new count is read back from loveCount's text, which setData and
					// updateHeaderData keep as a plain integer, then stored into cDyItem.
					int lovecountNow = Integer.valueOf(loveCount.getText().toString());
					loveCount.setText("" + (lovecountNow + 1));
					cDyItem.setUp(Integer.valueOf(loveCount.getText().toString()));
					cDyItem.setIsUp(true);
					updateHeaderData();
					if(CANSENDHANLDER == 0){
						if(null != courseAskHandler){
							Message message = new Message();
							message.what = 1; 
							message.obj = position;
							courseAskHandler.sendMessage(message);
						}
					}
					if(null != courseDiscussOneHandler){
						Message message = new Message();
						message.what = -1;
						message.obj = position;
						courseDiscussOneHandler.sendMessage(message);
					}
				}else if(1 == code){
					ToastUtil.toastShort("已赞过");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析错误"+e.toString());
			}
		}
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingDialog.dismiss();
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
	};
	
	
/**
 * 评论回调
 */
	protected HCallback.HCacheCallback commentCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			loadingDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(data.toString());
				int code = (Integer)jsonObject.get("code");
				// A non-zero code and a network error both remove the optimistically added answer;
				// a response that fails to parse only shows a toast.
				if(code == 0){
					LOGGER.debug("发送评论 请求成功：code=" + code);
					Log.i(TAG,"发送评论 请求成功：code=" + code);
					ToastUtil.toastShort("发送成功");			
				}else{
					LOGGER.debug("发送评论 请求成功：code=" + code);
					Log.i(TAG,"发送评论 请求失败：code=" + code);
					revertLocalAnswer();
					ToastUtil.toastShort("发送失败");
				}			
			}catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析错误"+e.toString());
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingDialog.dismiss();
			revertLocalAnswer();
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
		
	};

	/**
	 * Undoes onActivityResult: the row is removed if present and floorsCount drops by one even
	 * when the row was never inserted. Clearing lastLocalAnswer makes a second call a no-op.
	 */
	private void revertLocalAnswer() {
		if (lastLocalAnswer != null) {
			wendaAllList.remove(lastLocalAnswer);
			wendaListAdapter.notifyDataSetChanged();
			cDyItem.setFloorsCount(cDyItem.getFloorsCount() - 1);
			updateHeaderData();
		}
		lastLocalAnswer = null;
	}
	
/**
 * 问答回调类
 */
	public class WendaAnswerCallBack extends HCallback.HCacheCallback {
		/**
		 * List size before this request's rows were added. Each request gets a new callback, so a
		 * cached and then a network delivery for the same page replace each other: with 10 rows,
		 * page 2 from cache sets the base to 10 and adds 10 rows, then the network result clears
		 * rows 10 to 20 and adds the fresh 10.
		 */
		private int pageBaseSize = -1;
		@Override
		public void onError(CBase c, String cache, Throwable err)throws Exception {
			loadingDialog.dismiss();
			loadMoreAndRefreshComplete();
			// With cached rows on screen they are kept and only a toast is shown when offline;
			// otherwise the list is emptied and the no-network view offers a reload.
			if (hasReadCache) { 
				if(!InternetUtil.hasInternet(AskandAnswerDetailActivity.this)){
					ToastUtil.toastShort("当前网络不可用，请检查");
				}
			} else {
				wendaAnswerList.setCanLoadMore(false);
				wendaListAdapter.setRefreshData(null);
				noInternetView.setVisibility(View.VISIBLE);
				NetTools.createInstance().onReload(new NetRecoverListener() {
					
					@Override
					public void onReload() {
						if(InternetUtil.hasInternet(AskandAnswerDetailActivity.this)){
							// The retry repeats the failed operation; for load-more pageNum is
							// stepped back first because doOnLoadMore increments it, e.g. failed
							// page 3 becomes 2 and page 3 is requested again.
							if(currentOperation == LOAD_DATA_FINISH){
								if(1 != pageNum){
									pageNum--;
								}
								doOnLoadMore();
							}else if(currentOperation == REFRESH_DATA_FINISH){
								doOnRefresh();
							}else{
								doOnRefresh();
							}
						}else{
							ToastUtil.toastShort("当前网络不可用，请检查");
						}
					}
				},noInternetView);
			}
		}

		// 从缓存里面取数据
		@Override
		public void onCache(CBase c, HResp res) throws Exception {
			// Marks hasReadCache so a later network error keeps the cached rows instead of
			// blanking the list.
			String data = c.readCahce(res);
			if (data != null) {
				hasReadCache = true;
				loadRADetailData(data);
			}
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			if (data != null) {
				loadRADetailData(data);
			}
		}
		private void loadRADetailData(String data) {
			loadingDialog.dismiss();
			Log.i(TAG,"data-->"+data);
			Gson gson = new Gson();
			try {
				JSONObject wendaJsonObject = new JSONObject(data.toString());
				// "data" is read before the code check, so a response without it goes to the
				// JSONException handler and still stops the indicators.
				JSONObject wendalistJsonObject = (JSONObject) wendaJsonObject.get("data");
				//首先检查请求是否成功
				if((Integer)wendaJsonObject.get("code") == 0){	
					// Counts from the server's topic overwrite the local ones, which also replaces
					// any locally added answer's increment.
					if(wendalistJsonObject.has("topic")){
						JSONObject wendaTopicJsonObject = (JSONObject) wendalistJsonObject.get("topic");
						//将从服务器请求下来的最新数据显示出来
						int upNew = (Integer)wendaTopicJsonObject.get("up");
						int floorCountNew = (Integer)wendaTopicJsonObject.get("floorsCount");						
						
						cDyItem.setUp(upNew);
						cDyItem.setFloorsCount(floorCountNew);
						updateHeaderData();
						loveCount.setText(""+upNew);
						wendaCount.setText("" + (floorCountNew - 1));
					}
					Log.i(TAG,"请求成功");
					//list访问缓存和请求成功的数据
					ArrayList<DiscussDetail> wendaDataList = gson.fromJson(wendalistJsonObject.get("list").toString(), 
							new TypeToken<ArrayList<DiscussDetail>>(){}.getType());
					sum = (Integer)wendalistJsonObject.get("total");
					getPageSum();
					// Page 1 replaces the whole list; a later page only replaces the rows this
					// callback added before.
					if(1 == pageNum){
						wendaAllList.clear();
					}else{
						if(pageBaseSize < 0 || pageBaseSize > wendaAllList.size()){
							pageBaseSize = wendaAllList.size();
						}
						wendaAllList.subList(pageBaseSize, wendaAllList.size()).clear();
					}
					wendaAllList.addAll(wendaDataList);
					// The footer is inflated at most once, and only when the first result with a
					// null footer is empty. Once inflated, it is removed when a result has answers.
					if(footer!=null && wendaAllList.size() != 0){
						wendaAnswerList.removeFooterView(footer);
					}
					if(footer==null){
						if(wendaAllList.size() == 0){
							footer = LayoutInflater.from(AskandAnswerDetailActivity.this).inflate(R.layout.discuss_detail_list_footer, null);
							wendaAnswerList.addFooterView(footer);
						}else{
							wendaAnswerList.removeFooterView(footer);
						}
					}			
					wendaListAdapter.setRefreshData(wendaAllList);	
					wendaListAdapter.notifyDataSetChanged();	
					// Reaching the last page turns off load-more and clamps pageNum, e.g. pageSum
					// 3 stops after page 3 so a retry cannot go past it.
					if(pageNum >= pageSum){
						wendaAnswerList.setCanLoadMore(false);
						pageNum = pageSum;
					}else{
						wendaAnswerList.setCanLoadMore(true);
					}
					
					loadMoreAndRefreshComplete();	
				}else{
					Log.i(TAG,"请求失败");
					// On a non-zero code the server's "msg" text is shown and the indicators are
					// stopped without touching the list.
					ToastUtil.toastShort(wendaJsonObject.getString("msg"));
					loadMoreAndRefreshComplete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析错误"+e.toString());
				loadMoreAndRefreshComplete();
			}
		}		
	}
}
