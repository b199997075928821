/*
 * Shows one weibo or note item, passed in the launching Intent, as a list header above a paged,
 * pull-to-refresh list of its comments, and lets the signed-in user like it or add a comment.
 * Every list request goes through the single cache-aware callback listCb. Its behavior depends on
 * curPageNum, currentOperation and hasReadCache, which each loading method sets just before it
 * sends the request. A new comment is inserted into the list at once and is taken out again if the
 * post fails or returns a nonzero code. Likes and comments are also reported as Messages to
 * handlers taken from the application object.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import com.dy.rcp.view.adapter.NoteListDetailAdapter;
import com.dy.rcp.view.fragment.FragmentCDyIndexWeibo;
import com.dy.rcp.view.fragment.FragmentCourseNote;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微博笔记详情
 *
 */
public class WeiboNoteDetailActivity extends BaseActivity implements View.OnClickListener{
    private final static String TAG = "WeiboDetailActivity";
    /**
     * Values of currentOperation: LOAD_DATA_FINISH marks a load-more, REFRESH_DATA_FINISH a
     * pull-down refresh, and NORMAL the first load, which has no list spinner to end.
     */
    private final static int LOAD_DATA_FINISH = 10;
    private final static int REFRESH_DATA_FINISH = 11;
    private final static int NORMAL = 12;

    private LoadingDialog loadingDialog;
    private Dysso sso;
    private View noInternetView;
    private RCPApp shareHandler;
    private ImageView loveIcon;

    private View headerForListView;
    private CDyItem cDyItem;

    //标题栏
    private TextView tittleBarText;//标题显示
    private ImageView backImageView;//返回上一页


    //消息列表
    private TextView userName;
    private TextView date; //日期
    private TextView weiboContent;//微博内容
    private TextView commentCount;//留言数
    private TextView loveCount;//赞数
    private TextView forwardCount;//转发数
    private CGridGalleryView grid_gallery_view; //图片

    private LinearLayout forwardLayout;
    private LinearLayout loveLayout;
    private LinearLayout commentLayout;
    //listview评论列表
    private Pull2RefreshListView noteDetailListView;

    private Logger logger = LoggerFactory.getLogger(getClass());

    private int curPageNum = 1;//当前页码
    private int pageSize = 12;//每页请求的笔记数目
    /**
     * Records which kind of list request is outstanding, so listCb can end the matching spinner
     * and onReload can retry the same kind of request.
     */
    private int currentOperation;
    private FragmentCourseNote.CourseNoteHandler courseNoteHandler;
    private FragmentCDyIndexWeibo.CourseWeiboHandler courseWeiboHandler;//微博
    private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
    /**
     * Index supplied by the launcher; it is sent unchanged as Message.obj to every handler
     * notified from this screen.
     */
    private int position; //点赞需要求

    private List<DiscussDetail> noteDataArrayList = new ArrayList<DiscussDetail>();//评论的数据源
    /**
     * Only the latest comment is tracked, so an earlier unconfirmed comment can no longer be
     * reverted once another one has been added.
     */
    private DiscussDetail lastLocalComment;//最近一条本地添加、尚未确认的评论
    private NoteListDetailAdapter noteListDetailAdapter;
    /**
     * Set true when onCache delivers data for the current request and reset by every loader;
     * onError uses it to choose between a toast and the full no-internet view.
     */
    private boolean hasReadCache;
    /**
     * Inflated only when it is still null and a successful load finds no comments; once it is set,
     * dealData no longer touches it.
     */
    private View footer;
    /**
     * Liking and commenting are allowed only when hasPurchased is true or uid equals the signed-in
     * user's id.
     */
    private boolean hasPurchased;
    private int uid;
    private int type;//0表示微博,1表示笔记
    /**
     * Guards only the weibo and note handlers; courseDiscussOneHandler is messaged whatever this
     * value is.
     */
    private int CANSENDHANLDER;//是否能发消息:0表示能,其他不能
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 一定要在setContentView之前调用
        setContentView(R.layout.weibo_detail_activity);
        // The custom title layout is applied after setContentView, and initTitleBar looks up its
        // views, so initView has to run after this line.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);

        sso = Dysso.createInstance(getApplicationContext());
        H.CTX = getApplicationContext();

        loadingDialog = new LoadingDialog(this, "数据加载中，请稍等...");

        Intent intent = getIntent();
        // The "weibo" extra is required, because the header and the like icon below read cDyItem
        // directly; type 0 selects weibo wording and request type, and any other value selects
        // note.
        type = intent.getIntExtra("type", 0);
        position = intent.getIntExtra("position", 0);
        cDyItem = (CDyItem)intent.getSerializableExtra("weibo");
        uid = intent.getIntExtra("uid",0);
        CANSENDHANLDER = intent.getIntExtra("CANSENDHANLDER",0);
        hasPurchased = intent.getBooleanExtra("hasPurchased", false);

        hasReadCache = false;

        // initView must run first because initWendaPullToRefresh uses noteDetailListView, which
        // initView looks up.
        initView();
        initWendaPullToRefresh();

        shareHandler = (RCPApp) getApplication();
        // Any of these handlers may be null; every send below checks for that first.
        courseNoteHandler = shareHandler.getHandler();
        courseWeiboHandler = shareHandler.getWeiboHandler();
        courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();

        setListener();
        if(cDyItem.getIsUp()){
            loveIcon.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
        }else {
            loveIcon.setImageDrawable(getResources().getDrawable(R.drawable.love_normal));
        }
        loadWeiboNoteData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * First load of page 1 in "desc" order. The loading dialog is dismissed by dealData or
     * onError, and NORMAL means no list spinner is ended.
     */
    private void loadWeiboNoteData() {
        loadingDialog.show();
        currentOperation = NORMAL;
        curPageNum = 1;
        hasReadCache = false;
        H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(),curPageNum, "desc"), listCb);
    }


    private void initWendaPullToRefresh() {
        Log.i("AAAAA","initWendaPullToRefresh");
        noteListDetailAdapter = new NoteListDetailAdapter(getApplicationContext());

        //添加header
        View header = initHeaderForListView();
        noteDetailListView.addHeaderView(header);

        noteDetailListView.setAdapter(noteListDetailAdapter);
        //属性设置
        noteDetailListView.setCanLoadMore(true);
        noteDetailListView.setCanRefresh(true);
        noteDetailListView.setAutoLoadMore(true);
        noteDetailListView.setMoveToFirstItemAfterRefresh(false);
        noteDetailListView.setDoRefreshOnUIChanged(false);

        noteDetailListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                doOnRefresh();
            }
        });

        noteDetailListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                doOnLoadMore();
            }
        });
    }


    /**
     * The page number goes up before the request, so dealData appends the new rows instead of
     * clearing the list. If the request fails, onReload lowers it again first, so a failed page 3
     * is asked for as page 3 once more.
     */
    private void doOnLoadMore() {
        noInternetView.setVisibility(View.GONE);
        curPageNum++;
        currentOperation = LOAD_DATA_FINISH;
        hasReadCache = false;
        H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(),curPageNum, "desc"), listCb);


    }

    /**
     * Going back to page 1 makes dealData clear the list before adding rows. Load-more is
     * re-enabled because an earlier last page may have turned it off.
     */
    private void doOnRefresh() {
        noInternetView.setVisibility(View.GONE);
        noteDetailListView.setCanLoadMore(true);
        curPageNum = 1;
        hasReadCache = false;
        currentOperation = REFRESH_DATA_FINISH;
        H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), curPageNum, "desc"), listCb);

    }


    private void setListener() {
        forwardLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }


    /**
     * 初始化视图
     */
    private void initView() {
        initTitleBar();

        noInternetView = findViewById(R.id.weibo_detail_activity_no_internet);
        noteDetailListView = (Pull2RefreshListView) findViewById(R.id.weibo_detail_activity_weibo_list);

        forwardLayout = (LinearLayout) findViewById(R.id.weibo_detail_activity_forward_layout);
        loveLayout = (LinearLayout) findViewById(R.id.weibo_detail_activity_love_layout);
        commentLayout = (LinearLayout) findViewById(R.id.weibo_detail_activity_comment_layout);
        loveIcon = (ImageView) findViewById(R.id.weibo_detail_activity_love_label);

    }

    private View initHeaderForListView() {
        headerForListView = LayoutInflater.from(this).inflate(R.layout.weibo_detail_aty_header, null);
        userName = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_username);
        date = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_date);
        weiboContent = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_content);
        commentCount = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_comment_count);
        grid_gallery_view = (CGridGalleryView) headerForListView.findViewById(R.id.grid_gallery_view);
        loveCount = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_love_count);
        forwardCount = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_forward_count);


        setHeaderData(cDyItem);
        return headerForListView;
    }
    /**
     * The floor count is lowered only when the removal succeeds, which keeps it matched to the
     * increment in onActivityResult. The field is cleared either way, so a second failure report
     * for the same post changes nothing.
     */
    private void revertLocalComment() {
        if (lastLocalComment != null && noteDataArrayList.remove(lastLocalComment)) {
            noteListDetailAdapter.notifyDataSetChanged();
            cDyItem.setFloorsCount(cDyItem.getFloorsCount() - 1);
            updateHeaderData();
        }
        lastLocalComment = null;
    }
    /**数据再次更新*/
    private void updateHeaderData(){
        // The header shows one less than floorsCount; for example, a floorsCount of 5 is displayed
        // as 4.
        commentCount.setText(""+(cDyItem.getFloorsCount() -1));
        loveCount.setText(""+cDyItem.getUp());
    }
    /**
     * The parameter hides the field of the same name, and the forward count is always shown as
     * "0".
     */
    private void setHeaderData(CDyItem cDyItem) {
        userName.setText(cDyItem.getUname());
        date.setText(cDyItem.getTime());
        weiboContent.setText(HTMLRegex.delHTMLTag(cDyItem.getMsg()));
        commentCount.setText(""+(cDyItem.getFloorsCount() -1));
        loveCount.setText(""+cDyItem.getUp());
        forwardCount.setText("0");
        //图片加载
        if(cDyItem.getAttrs()!=null&&cDyItem.getAttrs().getImg()!=null&&!"".equals(cDyItem.getAttrs().getImg())){
            // Image paths are joined by '|', so "a.jpg|b.jpg" yields two gallery entries.
            String[] array = cDyItem.getAttrs().getImg().split("\\|");

            if(array!=null&&array.length>0){
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                // The gallery width is the screen width less a horizontal margin on each side; for
                // example, a 1080 px screen with a 16 px margin gives 1080 - 32 = 1048.
                int maxWidth = screenWidth - margin * 2;

                grid_gallery_view.setData(this, new ArrayList<String>(Arrays.asList(array)), maxWidth);
            }

        }

    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        tittleBarText = (TextView) findViewById(R.id.tittleBarText);
        if(type ==0){
            tittleBarText.setText("微博详情");
        }else {
            tittleBarText.setText("笔记详情");
        }
        backImageView = (ImageView) findViewById(R.id.backImg);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
    }


    /**
     * After a NORMAL load neither spinner is ended, because none was started by the list.
     */
    private void loadMoreAndRefreshComplete() {
        if (currentOperation == LOAD_DATA_FINISH) {
            noteDetailListView.onLoadMoreComplete();
        }
        if (currentOperation == REFRESH_DATA_FINISH) {
            noteDetailListView.onRefreshComplete();
        }
    }

    /**
     * 评论列表刷新等操作
     */
    private HCallback.HCacheCallback listCb = new HCallback.HCacheCallback() {

        @Override
        public void onCache(CBase c, HResp res) throws Exception {
            String data = c.readCahce(res);
            if (data != null) {
                hasReadCache = true;
                dealData(data);
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // If cached data was already shown for this request, the list stays and only a toast
            // appears when offline. Otherwise the list is emptied, load-more is stopped and the
            // no-internet view is shown with a reload hook.
            loadingDialog.dismiss();
            loadMoreAndRefreshComplete();
            if (hasReadCache) {
                if (!InternetUtil.hasInternet(WeiboNoteDetailActivity.this)) {
                    ToastUtil.toastShort("当前网络不可用，请检查");
                }
            } else {
                noteDetailListView.setCanLoadMore(false);
                noteListDetailAdapter.setRefreshData(null);
                noInternetView.setVisibility(View.VISIBLE);

                NetTools.createInstance().onReload(new NetRecoverListener() {

                    @Override
                    public void onReload() {
                        if (InternetUtil.hasInternet(WeiboNoteDetailActivity.this)) {
                            // The retry repeats the failed kind of request. A NORMAL first load is
                            // retried as a refresh, which also requests page 1.
                            if (currentOperation == LOAD_DATA_FINISH) {
                                if (1 != curPageNum) {
                                    curPageNum = curPageNum - 1;
                                }
                                doOnLoadMore();
                            } else if (currentOperation == REFRESH_DATA_FINISH) {
                                doOnRefresh();
                            } else {
                                doOnRefresh();
                            }
                        } else {
                            ToastUtil.toastShort("当前网络不可用，请检查");
                        }

                    }

                }, noInternetView);
            }
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            if (data != null) {
                dealData(data);
            }
        }

        // Expects a reply of the form {"code":..., "data":{"list":[...], "total":n}}; only code 0
        // changes the list, and any parse error is only logged. The loading dialog is dismissed
        // before parsing, whatever the result.
        private void dealData(String data) {
            loadingDialog.dismiss();
            Gson gson = new Gson();
            JSONObject wenda_JsonObject = null;
            try {
                wenda_JsonObject = new JSONObject(data);
                JSONObject wendalist_JsonObject = (JSONObject) wenda_JsonObject.get("data");
                int code = (Integer) wenda_JsonObject.get("code");
                if (code == 0) {
                    Log.i(TAG, "请求成功");
                    List<DiscussDetail> wendaDataList = gson.fromJson(wendalist_JsonObject.get("list").toString(), new TypeToken<List<DiscussDetail>>() {
                    }.getType());
                    int total = wendalist_JsonObject.getInt("total");
                    if (curPageNum == 1) {
                        noteDataArrayList.clear();
                    }
                    noteDataArrayList.addAll(wendaDataList);
                    if(footer ==null){
                        if (noteDataArrayList.size() == 0) {
                            footer = LayoutInflater.from(WeiboNoteDetailActivity.this).inflate(R.layout.discuss_detail_list_footer, null);
                            noteDetailListView.addFooterView(footer);
                        } else {
                            noteDetailListView.removeFooterView(footer);
                        }
                    }
                    // pageSize is not sent in the request URL; it is used only for this
                    // end-of-list check. For example, page 2 with total 20 gives 24 >= 20, so
                    // load-more stops.
                    if (curPageNum * pageSize >= total) {
                        noteDetailListView.setCanLoadMore(false);
                    } else {
                        noteDetailListView.setCanLoadMore(true);
                    }
                    noteListDetailAdapter.setRefreshData(noteDataArrayList);
                    noteListDetailAdapter.notifyDataSetChanged();
                    loadMoreAndRefreshComplete();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    };

    /**
     * 添加评论
     */
    protected HCallback.HCacheCallback addComCb = new HCallback.HCacheCallback() {


        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            revertLocalComment();
            ToastUtil.toastShort("当前网络不可用，请检查");
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            Log.i("AAAAA", "评价成功");
            logger.info("评价:" + data);
            if (new JSONObject(data).getInt("code") != 0) {
                revertLocalComment();
                ToastUtil.toastShort("发送失败");
            }
        }

    };
    /**
     * 点赞
     */
    protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            ToastUtil.toastShort("当前网络不可用，请检查");
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            Log.i("AAAAA", "点赞成功");
            JSONObject jsonObject = new JSONObject(data.toString());
            int code = (Integer)jsonObject.get("code");
            if(1==code){
                ToastUtil.toastShort("已赞过");
            }else if(code==0){
                cDyItem.setUp(cDyItem.getUp()+1);
                updateHeaderData();
                ToastUtil.toastShort("点赞成功");
            }
        }

    };
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if(vid == R.id.backImg){
            finish();
        }else if(vid == R.id.weibo_detail_activity_forward_layout){
            //转发
            ToastUtil.toastShort("转发~");
        }else if(vid == R.id.weibo_detail_activity_love_layout){
            //点赞
            if(!sso.isSessionValid()){
                ToastUtil.toastShort("无法点赞，请先登录");
            }else{
                if(hasPurchased || uid== Dysso.getUid()){
                    // The weibo or note handler, chosen by type, receives what=1 with the
                    // position. The discuss handler receives what=-1. All of these are sent before
                    // the server replies.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = position;
                    if(CANSENDHANLDER ==0){
                        if (courseWeiboHandler != null && type==0) {
                            courseWeiboHandler.sendMessage(message);
                        }
                        if (courseNoteHandler != null && type==1) {
                            courseNoteHandler.sendMessage(message);
                        }
                    }

                    if (courseDiscussOneHandler != null) {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = position;
                        courseDiscussOneHandler.sendMessage(msg);
                    }

                    loveIcon.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
                    H.doGet(Config.UpAndDownURL(cDyItem.getTid(), "UP", "TOPIC", Dysso.getToken()), upDownCb);
                }else{
                    ToastUtil.toastShort("请先参与课程");
                }

            }
        }else if(vid == R.id.weibo_detail_activity_comment_layout){
            // Checks run in this order: network, then session, then permission. The compose screen
            // opens with request code 1 and pid 0, and its result is handled in onActivityResult.
            if (!InternetUtil.hasInternet(this)) {
                ToastUtil.toastShort("当前网络不可用，请检查");
            } else {
                if (!sso.isSessionValid()) {
                    ToastUtil.toastShort("无法评论，请先登录");
                } else {
                    if(hasPurchased || uid== Dysso.getUid()){
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), PublishMsgActivity.class);
                        intent.putExtra("tid", cDyItem.getTid());
                        intent.putExtra("pid",0);
                        startActivityForResult(intent, 1);
                    }else{
                        ToastUtil.toastShort("请先参与课程");
                    }
                }
            }
        }
    }


    /**
     * 发表评论的回带数据
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request code 1 is handled, and in that case data must not be
        // null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String msg = data.getStringExtra("content");
                    // The tid posted comes from the returned Intent, not from cDyItem.
                    int tid = data.getIntExtra("tid", 0);
                    int pid = data.getIntExtra("pid", 0);

                    SsoDataUsr usr = Dysso.getUsrDataObj();
                    DiscussDetail d_one = new DiscussDetail();
                    d_one.setUid(Dysso.getUid());
                    d_one.setuName(usr.getUsr());
                    // The new comment goes to the top of the list with the local time, before the
                    // server confirms it; a failed post takes it out again.
                    d_one.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    d_one.setMsg(msg);
                    // The comment goes in at index 0 so it shows at the top, matching the "desc"
                    // order of the list requests.
                    noteDataArrayList.add(0, d_one);
                    lastLocalComment = d_one;
                    // This increment is undone by revertLocalComment if the post is rejected.
                    cDyItem.setFloorsCount(cDyItem.getFloorsCount()+1);
                    //更新头部
                    updateHeaderData();
                    // The footer shown for an empty list is removed once a comment exists.
                    if (noteDataArrayList.size() >= 0 && footer != null) {
                        noteDetailListView.removeFooterView(footer);
                    }
                    noteListDetailAdapter.notifyDataSetChanged();

                    //发布评论的请求
                    String ptype;
                    if(type==0){
                        ptype = "WEIBO";
                    }else{
                        ptype = "NOTE";
                    }
                    // The text is URI-encoded into the request URL. ptype is "WEIBO" for type 0
                    // and "NOTE" for any other type.
                    H.doPost(Config.getCommentPublishURL(tid, Uri.encode(msg), pid, ptype, Dysso.getToken()), addComCb);
                    //消息同步！
                    Message message = new Message();
                    // what=2 reports a new comment to the weibo or note handler, sent before the
                    // server confirms the post.
                    message.what = 2;
                    message.obj = position;
                    if(CANSENDHANLDER ==0){
                        if (courseWeiboHandler != null && type==0) {
                            courseWeiboHandler.sendMessage(message);
                        }
                        if (courseNoteHandler != null && type==1) {
                            courseNoteHandler.sendMessage(message);
                        }
                    }
                    if (courseDiscussOneHandler != null) {
                        Message msg1 = new Message();
                        msg1.what = -1;
                        msg1.obj = position;
                        courseDiscussOneHandler.sendMessage(msg1);
                    }
                    break;
                default:
                    break;
            }
        }
        // The superclass is called for every result, including the ones not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
