/*
 * Shows the comment list of one course inside a lazily loaded page of NewlyCourseDetailActivity.
 * The flow runs in a chain of requests. onCreateView and initView wire up the views. lazyLoad asks
 * for the comment topic id through getTopicIdCb, which then asks for a page of comments through
 * listCommentcb. processData merges that page into commentList and fires one reply request per
 * comment, which listCommentReply attaches to its parent comment. The callbacks share the paging
 * state (commentCurPage, commentCurType, lastPageNo, lastPageStart), and each list change
 * re-measures the list and reports its height to the host activity when it implements
 * VPUpdateHeigthListener.
 */
package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.CourseCommentActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CommentData;
import com.dy.rcp.bean.CommentList;
import com.dy.rcp.bean.TopicData;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.CScrollView;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.ScrollListView;
import com.dy.rcp.view.adapter.CourseCommentAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The host activity and the CScrollView coordinate touch and scrolling with this fragment through
 * getIsTouch, setListTouch and onScoll.
 */
public class FragmentVPComment extends LazyFragment implements NewlyCourseDetailActivity.CZ, CScrollView.OnScollFirst {
    private Logger L = LoggerFactory.getLogger(FragmentVPComment.class);
    private FragmentActivity context;
    private NewlyCourseDetailActivity activity;
    private View rootView;
    private View commentBar;
    private View noCommentShowView;
    private View noInternetView;
    private LinearLayout topLayout;
    private RadioGroup commentType;
    private CScrollView scrollView;
    public ScrollListView commentListView;
    public  CourseCommentAdapter commentAdp;
    public Dysso sso;
    public boolean isPrepared;
    public boolean hasPurchased;
    private boolean isFree;
    public  int courseId;
    public  int uid;
    public  String courseName;

    private String[] pics;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private int COMMENT_RESULT = 10;
    /**
     * The 1-based page that was last requested or received. It resets to 1 on view creation, on a
     * filter change and after a new comment is posted. Load-more increments it, a failed uncached
     * request rolls it back, and processData overwrites it with the server's pageNo.
     */
    private int commentCurPage = 1;
    /**
     * Comment filter sent to the server: 0 all, 3 good, 2 middle, 1 bad, matching the radio
     * buttons.
     */
    private int commentCurType = 0;
    /**
     * The page number of the last merged page and the commentList index where that page began. A
     * repeated response for the same page, such as cache then network, replaces the page instead
     * of appending it twice.
     */
    private int lastPageNo = 0;
    private int lastPageStart = 0;
    /**
     * 0 means the topic is not known yet. lazyLoad only requests it while it is 0, and the comment
     * button only opens the editor once it is nonzero.
     */
    public int commentTopicId = 0;
    private List<CommentList> commentList = new ArrayList<CommentList>();
    boolean isTop = true;
    Button commentBtn;
    /**
     * Set once cached topic data has been processed. getTopicIdCb.onError then keeps the cached
     * content instead of showing the no-internet view.
     */
    private boolean hasReadCache = false;
    /**
     * The list height last reported to the host, never below 450.
     */
    private int lastHeight = 450;
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;


    /**
     * Returns isTop, which onScoll keeps up to date.
     */
    @Override
    public boolean getIsTouch() {
        return isTop;
    }

    @Override
    public void setListTouch(boolean touchable) {
        // The list view only exists after initView has run in onCreateView, so earlier calls are
        // ignored.
        if (commentListView != null) {
            commentListView.isTouch = touchable;
        }
    }

    @Override
    public void onScoll(int scrollState) {

        // Scroll state 0 counts as being at the top. When the activity is also at its top, the
        // scroll view's move coordinates are handed to it.
        if (scrollState == 0) {
            isTop = true;
            if (activity.isTop)
                activity.setDownXY(scrollView.getMoveX(), scrollView.getMoveY());
        } else {
            isTop = false;
        }
    }

    @Override
    public void onScoollBotton() {

    }


    //订阅事件
    public interface VPUpdateHeigthListener {
        public void updateHeight(int size);

        public void scrollToTop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
            // Both fields come from the host. The cast requires a NewlyCourseDetailActivity, and
            // an exception here is only printed.
            try {
            context=getActivity();
            activity=(NewlyCourseDetailActivity) getContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }
        // rootView is kept across onCreateView calls, so initView's null checks reuse the views
        // already found in it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.course_comment_listview, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
            // Every view creation restarts paging at page 1 before the list is rebound.
            commentCurPage = 1;
            initView();
            scrollView = (CScrollView) rootView.findViewById(R.id.scroll);
            scrollView.setOnScollFirst(this);
            // lazyLoad does nothing until this flag is set.
            isPrepared = true;
            // When offline, the view is returned without loading, and the connectivity receiver
            // calls lazyLoad later.
            if(!activity.isNetworkAvailable(getContext())){
                return rootView;
            } else {
            lazyLoad();
            return rootView;}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver that initView registered on the activity.
        if (myNetReceiver != null) {
            activity.unregisterReceiver(myNetReceiver);
        }
    }

    private void initView() {
            // Connectivity broadcasts drive both reloading (lazyLoad) and the comment bar
            // visibility.
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(myNetReceiver, mFilter);

        // The null checks let repeated initView calls keep the views that were already looked up.
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.course_comment_listview_no_internet);
            noInternetView.setBackgroundColor(Color.WHITE);
        }
        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.course_comment_listview_top);
        }
        if (commentBar == null) {
            commentBar = rootView.findViewById(R.id.course_comment_listview_comment_enable_bar);
        }

        if (noCommentShowView == null) {
            noCommentShowView = rootView.findViewById(R.id.comment_no_comment_show);
        }
        if (commentType == null) {
            commentType = (RadioGroup) rootView.findViewById(R.id.comment_select_group);
        }

        // The listener, adapter and click handler are set again on each initView call.
        commentType.setOnCheckedChangeListener(new CommentTypeOnClickListener());

        if (commentListView == null) {
            commentListView = (ScrollListView) rootView.findViewById(R.id.course_comment_listview_list);

        }
        if (commentAdp == null) {
            commentAdp = new CourseCommentAdapter(context);

        }
        commentListView.setAdapter(commentAdp);
        commentBtn = (Button) commentBar.findViewById(R.id.comment_input_start_aty);
        commentBtn.setOnClickListener(new CommentBarOnClickListener());
        initCommentPullToRefresh();

    }

    /**
     * A filter change restarts at page 1. Load-more is enabled with its footer hidden until
     * processData decides from the response, and the first page of the chosen type is requested.
     */
    private class CommentTypeOnClickListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            commentCurPage = 1;
            commentListView.setCanLoadMore(true);
            commentListView.setHideLoadMore(true);
            int checkedButtonId = group.getCheckedRadioButtonId();
            // For example, checking the middle button sets type 2 and requests page 1 of type 2
            // for the current topic.
            if (checkedButtonId == R.id.course_comment_listview_all) {
                commentCurType = 0;
                H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
            } else if (checkedButtonId == R.id.course_comment_listview_good) {
                commentCurType = 3;
                H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
            } else if (checkedButtonId == R.id.course_comment_listview_middle) {
                commentCurType = 2;
                H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
            } else if (checkedButtonId == R.id.ccourse_comment_listview_bad) {
                commentCurType = 1;
                H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
            }
        }

    }

    /**
     * Reads the course bean fresh on each click, then checks in order: logged in, not the course
     * owner, purchased, and topic id known. Only when every check passes does it open
     * CourseCommentActivity for a result. While commentTopicId is still 0, the click does nothing.
     */
    private class CommentBarOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (activity.getCourseNewlyBean() == null) {
                ToastUtil.toastShort("正在连接,请稍等。");
            } else {
                courseName = activity.getCourseNewlyBean().getName();
                uid = activity.getCourseNewlyBean().getUser();
                hasPurchased = activity.getCourseNewlyBean().isHasUserPurchased();
                // The comma-separated image string becomes the array sent as the "img" extra.
                String[] arr = activity.getCourseNewlyBean().getImgs().split(",");
                pics = arr;
                // A total price of 0 only changes which "not purchased" message is shown.
                isFree = activity.getCourseNewlyBean().getTotalPrice() == 0;

                L.info("courseId--"+courseId);
                L.info("courseName--"+courseName);
                L.info("uid--"+uid);
                L.info("hasPurchased--"+hasPurchased);
                L.info("pics--"+pics);
                L.info("comment lazyLoad");
                // An empty token is treated as not logged in.
                if (Dysso.getToken().length() < 1) {
                    ToastUtil.toastShort("请先登录");
                } else if (uid == Dysso.getUid()) {
                    ToastUtil.toastShort("不允许评价自己的课程/题库");
                } else if (!hasPurchased) {
                    if (isFree) {
                        ToastUtil.toastShort("请先参与该课程/题库");
                    } else {
                        ToastUtil.toastShort("请先购买该课程/题库");
                    }
                } else if (commentTopicId != 0) {
                    Intent intent = new Intent();
                    // Extras handed to the comment editor; the score always starts at 0.
                    intent.putExtra("score", 0);
                    intent.putExtra("img", pics);
                    intent.putExtra("title", courseName);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("commentTopicId", commentTopicId);
                    intent.setClass(context, CourseCommentActivity.class);
                    startActivityForResult(intent, COMMENT_RESULT);
                    L.info("-------7");
                }
            }
        }
    }

    //查询评论主题id的回调
    public HCallback.HCacheCallback getTopicIdCb = new HCallback.HCacheCallback() {


        // The network response and the cache both go through dealDatas; empty bodies are ignored.
        @Override
        public void onSuccess(CBase c,HResp res,String data) throws Exception {
            if (data == null || "".equals(data)) {
            } else {
                dealDatas(data);
            }
        }

        @Override
        public void onError(CBase c,String cache,Throwable err) throws Exception {
            // If nothing was shown from cache, the content is hidden and the no-internet view gets
            // a reload action that retries the topic request only when a network is present. If
            // cache is already on screen, it stays and only a toast is shown when offline.
            if (!hasReadCache) {
                topLayout.setVisibility(View.GONE);
                noInternetView.setVisibility(View.VISIBLE);
                NetTools.createInstance().onReload(new NetRecoverListener() {
                    @Override
                    public void onReload() {
                        if (InternetUtil.hasInternet(getActivity())) {
                            H.doGet(Config.GetTopicId(courseId), getTopicIdCb);
                        } else {
                            ToastUtil.toastShort("当前网络不可用，请检查");
                        }
                    }
                }, noInternetView);
            } else {
                if (!InternetUtil.hasInternet(getActivity())) {
                    ToastUtil.toastShort("当前网络不可用，请检查");
                }
            }
        }

        @Override
        public void onCache(CBase c,HResp res,String cache) throws Exception {
            // Marking hasReadCache here makes a later network error keep the cached content.
            super.onCache(c,res,cache);
            if (cache == null || "".equals(cache)) {
            } else {
                hasReadCache = true;
                dealDatas(cache);
            }
        }

        // Expects JSON with code, msg and data; a nonzero code shows msg. The first topic's tid
        // becomes commentTopicId and a page of comments is requested. An empty topic list disables
        // load-more, and parse errors are only logged.
        private void dealDatas(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") != 0) {
                    ToastUtil.toastShort(obj.getString("msg"));
                } else {
                    Gson gson = new Gson();
                    TopicData topics = gson.fromJson(obj.getString("data"), new TypeToken<TopicData>() {
                    }.getType());
                    if (topics.getList().size() > 0) {
                        commentTopicId = topics.getList().get(0).getTid();
                        // With a network and a known purchased course, the bar is hidden when the
                        // topic says the user has already commented and shown otherwise. With a
                        // network and an unknown bean, the bar is left unchanged. Offline, or with
                        // a known unpurchased course, it is hidden.
                        if (activity.isNetworkAvailable(getContext()) && (activity.getCourseNewlyBean() == null || activity.getCourseNewlyBean().isHasUserPurchased())) {
                            if (activity.getCourseNewlyBean() != null && activity.getCourseNewlyBean().isHasUserPurchased()) {
                                commentBar.setVisibility(topics.getList().get(0).isComment() ? View.GONE : View.VISIBLE);
                                if (topics.getList().get(0).isComment()) {
                                    SharedPreferences prefs = activity.getSharedPreferences("isComment", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                }
                            }
                        } else {
                            commentBar.setVisibility(View.GONE);
                        }

                        // Runs for both cached and network topic data, so one topic lookup can
                        // issue two page requests with the current page and type.
                        H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
                    } else {
                        commentListView.setCanLoadMore(false);
                        ToastUtil.toastShort("服务器没有返回主题ID");
                    }

                }

            } catch (Exception e) {
                L.info( e.getMessage());
            }
        }

    };


    //查询用户评论列表
    public HCallback.HCacheCallback listCommentcb = new HCallback.HCacheCallback() {


        @Override
        public void onSuccess(CBase c,HResp res,String data) throws Exception {
            // Cached and fresh pages both go through dealDatas and then processData.
            if (data == null || "".equals(data)) {
            } else {
                dealDatas(data);
            }
        }

        @Override
        public void onError(CBase c,String cache,Throwable err) throws Exception {
            // A failure with no cache undoes the load-more increment so the next attempt asks for
            // the same page. Page 1 is never decremented.
            if ((cache == null || "".equals(cache)) && commentCurPage > 1) {
                commentCurPage--;
            }
            // Ends the footer's loading state whether or not the request failed.
            commentListView.onLoadMoreComplete();
            ToastUtil.toastShort("当前网络不可用，请检查");
        }

        // The body is trimmed before parsing. Any exception, including one from processData, shows
        // the data-format toast.
        private void dealDatas(String data) {
            try {
                JSONObject obj = new JSONObject(data.trim());
                if (obj.getInt("code") != 0) {
                    ToastUtil.toastShort(obj.getString("msg"));
                } else {
                    Gson gson = new Gson();
                    CommentData con = gson.fromJson(obj.getString("data"), new TypeToken<CommentData>() {
                    }.getType());
                    processData(con);
                }
            } catch (Exception e) {
                ToastUtil.toastShort("服务器返回数据格式错误");
            }
        }

        @Override
        public void onCache(CBase c,HResp res,String cache) throws Exception {
            super.onCache(c,res,cache);
            if (cache == null || "".equals(cache)) {
            } else {
                dealDatas(cache);
            }
        }


        // Merges one page into commentList: page 1 clears the list, a repeat of the last page
        // drops that page's tail, and any other page is appended. With 10 per page, page 2
        // occupies indices 10 to 19 and lastPageStart is 10; a second copy of page 2 removes 10 to
        // 19 before adding again.
        public void processData(CommentData data) {
            if (data.pageNo == 1) {
                commentList.clear();
            } else if (data.pageNo == lastPageNo) {
                commentList.subList(lastPageStart, commentList.size()).clear();
            }
            lastPageNo = data.pageNo;
            lastPageStart = commentList.size();


            commentList.addAll(data.getList());
            commentAdp.setCommentAdapter(commentList);
            // The helper returns the list's measured height, which is clamped to at least 450 and
            // reported to the host.
            int height = ViewUtil.setListViewHeightBasedOnChildren(commentListView);
            lastHeight = height;
            if (lastHeight < 450) {
                lastHeight = 450;
            }
            if (getActivity() instanceof VPUpdateHeigthListener)
                ((VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);
            // Local paging follows the server's page number, so the next load-more asks for pageNo
            // + 1.
            commentCurPage = data.pageNo;
            commentAdp.notifyDataSetChanged();
            commentListView.onLoadMoreComplete();
            // More pages exist while pageSize * pageNo < total. With pageSize 10 and total 25,
            // page 2 gives 20 < 25 and keeps load-more on; page 3 gives 30 and turns it off.
            if (data.pageSize * data.pageNo < data.getTotal()) {
                commentListView.setCanLoadMore(true);
                commentListView.setHideLoadMore(false);
            } else {
                L.info("close load more");
                commentListView.setCanLoadMore(false);
            }

            // A total of 0 swaps the list for the empty-state view.
            if (data.getTotal() == 0) {
                noCommentShowView.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.GONE);
            } else {
                noCommentShowView.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
            }

            // One reply request is sent per comment on this page, and each response is handled on
            // its own by listCommentReply.
            for (int i = 0; i < data.getList().size(); i++) {
                H.doGet(Config.CommentReplayList(data.getList().get(i).getTid(), data.getList().get(i).getTopicId()), listCommentReply);
            }

        }
    };


    public HCallback.HCacheCallback listCommentReply = new HCallback.HCacheCallback() {
        // Parses the reply page, attaches it to its parent comment, then asks the host to scroll
        // to the top.
        @Override
        public void onSuccess(CBase c,HResp res,String data) throws Exception {
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") != 0) {
                    ToastUtil.toastShort(obj.getString("msg"));
                } else {
                    Gson gson = new Gson();
                    CommentData con = gson.fromJson(obj.getString("data"), new TypeToken<CommentData>() {
                    }.getType());
                    convertToMainList(con);
                    if (getActivity() instanceof VPUpdateHeigthListener)
                        ((VPUpdateHeigthListener) getActivity()).scrollToTop();
                }
            } catch (Exception e) {
                L.info( e.getMessage());
            }
        }

        @Override
        public void onError(CBase c,String cache,Throwable err) throws Exception {
            ToastUtil.toastShort("当前网络不可用，请检查");
        }

        // For each reply, it looks for the comment whose tid equals the reply's pid within the
        // same topic. That comment's replies are set to the whole reply list, then the adapter and
        // the height are refreshed. The break only ends the inner search, so three replies to one
        // parent set the same list three times.
        public void convertToMainList(CommentData data) throws Exception {
            for (int i = 0; i < data.getList().size(); i++) {
                CommentList res = data.getList().get(i);
                for (int k = 0; k < commentList.size(); k++) {
                    CommentList be = commentList.get(k);
                    if (res.getPid() == be.getTid() && res.getTopicId() == be.getTopicId()) {
                        commentList.get(k).setReplys(data.getList());
                        commentAdp.setCommentAdapter(commentList);
                        commentAdp.notifyDataSetChanged();
                        int height = ViewUtil.setListViewHeightBasedOnChildren(commentListView);
                        lastHeight = height;
                        if (lastHeight < 450) {
                            lastHeight = 450;
                        }
                        if (getActivity() instanceof VPUpdateHeigthListener)
                            ((VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Works only once the view is prepared and the fragment is visible. It restores the content
     * view, reads the course id from the host intent extra "id" (default 0), reports the last
     * height, and fetches the topic id only while it is unknown. onCreateView and the connectivity
     * receiver both call it.
     */
    @Override
    public void lazyLoad() {
        if (isPrepared && isVisible) {
            topLayout.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
            courseId = getActivity().getIntent().getIntExtra("id", 0);
            if (getActivity() instanceof VPUpdateHeigthListener)
                ((VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);

            if (commentTopicId == 0) {
                L.info("load commentTopicId..");
                H.doGet(Config.GetTopicId(courseId), getTopicIdCb);
                L.debug("load commentTopicId url : {}", Config.GetTopicId(courseId));
            }

        }
    }

    /**
     * Refresh is off, and load-more starts off until processData finds further pages. Load-more
     * then fires automatically when the list reaches its end.
     */
    private void initCommentPullToRefresh() {
        commentListView.setCanLoadMore(false);
        commentListView.setCanRefresh(false);
        commentListView.setAutoLoadMore(true);
        commentListView.setMoveToFirstItemAfterRefresh(true);
        commentListView.setDoRefreshOnUIChanged(false);

        commentListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and listCommentcb.onError rolls it back
                // if the request fails without cache.
                commentCurPage++;
                H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
            }
        });
        commentListView.setHideLoadMore(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this fragment's request code, RESULT_OK and a returned intent.
        if (COMMENT_RESULT == requestCode && this.context.RESULT_OK == resultCode && data != null) {
            boolean isAdd = data.getBooleanExtra("haveComment", false);
            if (isAdd) {
                // When a comment was posted, it records that for showHiteButton, hides the bar and
                // reloads page 1 of the current filter.
                is_comment = 2;
                commentCurPage = 1;
                commentBar.setVisibility(View.GONE);
                H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bar when offline or when the course is known and not purchased; otherwise the
        // bar is left as it is.
        if (activity.isNetworkAvailable(getContext()) && (activity.getCourseNewlyBean() == null || activity.getCourseNewlyBean().isHasUserPurchased())) {
            if (activity.getCourseNewlyBean() != null && activity.getCourseNewlyBean().isHasUserPurchased()) {
            }
        } else {
            commentBar.setVisibility(View.GONE);
        }
    }

    /**
     * 1 by default, and 2 after the user posts a comment from this fragment.
     */
    private int is_comment = 1;

    /**
     * Without a valid session the bar is hidden. If the course is known and not purchased, the bar
     * is shown. If it is purchased and a comment was posted here, the bar is hidden. In every
     * other case, including an unknown course, the bar is shown.
     */
    public void showHiteButton() {

        if (!sso.isSessionValid()) {
            commentBar.setVisibility(View.GONE);
        } else if (sso.isSessionValid() && activity.getCourseNewlyBean() != null && !activity.getCourseNewlyBean().isHasUserPurchased()) {
            commentBar.setVisibility(View.VISIBLE);
        } else if (sso.isSessionValid() && activity.getCourseNewlyBean() != null && activity.getCourseNewlyBean().isHasUserPurchased() && is_comment == 2) {
            commentBar.setVisibility(View.GONE);
        } else {
            commentBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On each connectivity change, it first calls lazyLoad, which does nothing unless the fragment
     * is prepared and visible. It then shows or hides the comment bar depending on whether an
     * active network is available.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                lazyLoad();
                mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();


                if (netInfo != null && netInfo.isAvailable()) {
                    showHiteButton();

                    String name = netInfo.getTypeName();

                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    }

                } else {
                    commentBar.setVisibility(View.GONE);
                }

            }

        }
    };

    @Override
    public void serLoad() {
    }


}
