/*
 * Shows a course's chapter and section directory in a list, fetched over HTTP, and routes item
 * clicks to the course content screen or a free-course join request. The course id, owner uid and
 * purchase or free flags come from the host activity's intent in onCreate. The view is built once
 * and kept. lazyLoad starts the directory request only when the view is prepared and the fragment
 * is visible, and cback parses the reply into courseDirectory and the adapter. A join success, or
 * a local "order_result_action" broadcast received while resumed, sets hasPurchased and marks
 * every list item as purchased.
 */
package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseDirectoryAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCourseDirectory extends LazyFragment {
    private ListView listView;
    private CourseDirectory courseDirectory;
    public int courseId;
    private ImageView animation_loading;
    private AnimationDrawable animationDrawable;
    private CourseDirectoryAdapter adapter;
    private int uid;
    public boolean hasPurchased;
    private TextView cdDirectoryTopic;
    private View noInternetView;
    private LinearLayout topLayout;
    public boolean isPrepared;
    private boolean isFree;
    private LoadingDialog loadingDialog;
    /**
     * Stays "-1" until a row is clicked, then holds that row's id; it is passed to the content
     * screen as "skipId".
     */
    public String chapterId = "-1"; // 第一次默认值为-1
    private Dysso sso;
    private View rootView;

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0 or false, so with no "courseId" the request is built with
        // course id 0.
        courseId = getActivity().getIntent().getIntExtra("courseId", 0);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
        isFree = getActivity().getIntent().getBooleanExtra("isFree", false);
        // Stored here because onResume registers buyReceiver through it and onPause unregisters
        // it.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // rootView and every widget below are kept across view recreation; the null guards mean
        // only the first call inflates the layout and looks up views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_detail_directory, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent,如果有就需要从parent中移除，否则再次添加会错误
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }
        if (animation_loading == null) {
            animation_loading = (ImageView)rootView.findViewById(R.id.loading_animation);
        }
        if (animationDrawable == null) {
            // The cast assumes the loading_animation image holds an AnimationDrawable; lazyLoad
            // and the callbacks start and stop it.
            animationDrawable = (AnimationDrawable)animation_loading.getDrawable();
        }
        logger.info("onCreateView directory");
        if (listView == null) {
            listView = (ListView)rootView.findViewById(R.id.directoryListView);
        }
        if (adapter == null) {
            adapter = new CourseDirectoryAdapter(getActivity());
        }
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_detail_directory_no_internet);
        }
        if (topLayout == null) {
            topLayout = (LinearLayout)rootView
                    .findViewById(R.id.fragment_course_detail_directory_top);
        }

        // Re-applied on every call because the list view is reused while a new listener instance
        // is created each time.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());

        if (cdDirectoryTopic == null) {
            cdDirectoryTopic = (TextView)rootView.findViewById(R.id.cd_directory_topic);
            // The text is set once, but the view is only made visible when a successful reply has
            // null data.
            cdDirectoryTopic.setText("该课程没有添加目录");
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中,请稍等...");
        }

        // Must be set before lazyLoad, whose first check returns early while isPrepared is false.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Pairs with the registration in onResume, so purchase broadcasts are only handled while
        // the fragment is resumed.
        localBroadcastManager.unregisterReceiver(buyReceiver);
    }

    @Override
    protected void lazyLoad() {
        // Both flags are required: isPrepared guarantees the widgets used below exist, and
        // isVisible comes from LazyFragment.
        if (!isPrepared || !isVisible) {
            return;
        }
        topLayout.setVisibility(View.VISIBLE); // 先显示
        noInternetView.setVisibility(View.GONE);// 先隐藏
        // 避免多次加载
        if (courseDirectory != null)
            return;
        // Reached only while no reply has been parsed with code 0, because courseDirectory is
        // assigned only in that branch; errors and non-zero codes allow a later retry.
        animation_loading.setVisibility(View.VISIBLE);
        animationDrawable.start();
        // The URL is the configured prefix followed by courseId and the SSO token; cback may
        // receive a cached body and then a fresh one.
        H.doGet(Config.getCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), cback);
        logger.info(Config.getCourseDirectoryURL() + courseId);
    }

    public void updateBuyBtn() {
        // Unlike lazyLoad, this skips the prepared, visible and already-loaded checks and does not
        // start the animation; the reply replaces courseDirectory through the same callback.
        H.doGet(Config.getCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), cback);
        logger.info(Config.getCourseDirectoryURL() + courseId);
    }

    /**
     * onCache and onSuccess both feed doCallBreakResult, so a cached body can fill the list first
     * and a fresh body then replaces it.
     */
    protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase call, HResp res, String data) throws Exception {
            logger.info("loadDiretorykData()   success");
            if (data != null) {
                doCallBreakResult(data);
            }
        }

        @Override
        public void onCache(CBase call, HResp res, String cache) throws Exception {
            if (cache != null) {
                doCallBreakResult(cache);
            }
        }

        @Override
        public void onError(CBase call, String cache, Throwable err) throws Exception {
            logger.info("loadDiretorykData()   error");
            // When the failure still supplies a cached body, the current screen is left as it is;
            // otherwise the list area is swapped for the no-internet view.
            if (cache != null)
                return;
            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();
            noInternetView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);

            // The retry calls lazyLoad, which shows the top layout and hides the no-internet view
            // again before re-requesting.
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

        private void doCallBreakResult(String text) {
            logger.info("请求成功:directory DATA :" + text.toString());
            try {
                JSONObject jsonObject = new JSONObject(text);
                int code = jsonObject.getInt("code");
                // Only code 0 updates the list; any other code shows the server's "msg" text and
                // leaves courseDirectory unchanged.
                if (code == 0) {
                    Gson gson = new Gson();
                    courseDirectory = gson.fromJson(text, CourseDirectory.class);
                    // A null data field shows the no-directory text, but the adapter is still
                    // refreshed with the parsed object.
                    if (courseDirectory.data == null) {
                        cdDirectoryTopic.setVisibility(View.VISIBLE);
                    }
                    adapter.refreshData(courseDirectory);
                    listView.setAdapter(adapter);

                } else {
                    ToastUtil.toastShort(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage());
            }
            // Runs after both the success and the exception paths, so the loading animation stops
            // even when parsing throws.
            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    };

    /**
     * 购买状态的更新
     */
    private void updateBuyData() {
        // Marks purchase locally, with no new request; nothing happens until a directory with data
        // has been loaded.
        if (courseDirectory != null && courseDirectory.data != null) {
            List<CourseDirectory.DirectoryItem> items = courseDirectory.data.items;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).hasPurchased = true;
                for (int k = 0; k < items.get(i).childItems.size(); k++) {
                    items.get(i).childItems.get(k).hasPurchased = true;
                }
            }
            adapter.refreshData(courseDirectory);
            listView.setAdapter(adapter);
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            CourseDirectoryAdapter.ChapterSection chapterSection = (CourseDirectoryAdapter.ChapterSection)listView
                    .getAdapter().getItem(position);
            // Purchased courses open the content screen at once; free ones open it only after
            // joinCourse succeeds in joincback; otherwise a "not purchased" toast is shown.
            if (hasPurchased) {
                getChapterId(chapterSection, position);
                Intent it = new Intent(getActivity(), CourseContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("uid", uid);
                bundle.putInt("ID", courseId);
                bundle.putString("skipId", chapterId);
                it.putExtra("Course_ID", bundle);
                getActivity().startActivity(it);
            }else if(isFree){
                getChapterId(chapterSection, position);
                joinCourse();
            } else {
                ToastUtil.toastShort("您还未购买该课程");
            }
        }

        /**
         * In both branches chapterId ends up as the clicked row's id; a chapter row is fetched
         * again from the adapter at the same position, but only when that position is below the
         * list count.
         */
        public void getChapterId(CourseDirectoryAdapter.ChapterSection chapterSection, int position) {
            if (chapterSection.isChapter) {
                if (position < listView.getCount()) {
                    CourseDirectoryAdapter.ChapterSection chapterSection1 = (CourseDirectoryAdapter.ChapterSection)listView
                            .getAdapter().getItem(position);
                    chapterId = chapterSection1.id;
                }
            } else {
                chapterId = chapterSection.id;
            }
            logger.info("chapterId :" + chapterId);
        }

    }

    private void joinCourse() {
        // Without a valid session the user is sent to login; the Token listener calls joinCourse
        // again on completion, so the join resumes after login.
        if (sso.isSessionValid()) {
            // Compares the course owner uid from the intent with the logged-in uid, so owners
            // cannot join their own course.
            if (uid == Dysso.getUid()) {
                ToastUtil.toastShort("不允许参与自己的课程");
                return;
            }
            if (isFree) {
                H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token="
                        + Dysso.getToken(), joincback);
                // The dialog stays up until joincback's onSuccess or onError dismisses it.
                loadingDialog.show();
            }

        } else {
            sso.login(getActivity(), new Token() {
            });
        }
    }

    /**
     * Instantiated anonymously in joinCourse with no overrides; cancelling login does nothing,
     * completing it retries the join.
     */
    public abstract class Token implements SSOListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(SSOHTTP data) {
            joinCourse();
        }
    }

    protected HCallback.HCacheCallback joincback = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase call, HResp res, String data) throws Exception {
            loadingDialog.dismiss();
            if (data != null) {
                processBuy(data);
            }
        }

        @Override
        public void onError(CBase call, String cache, Throwable err) throws Exception {
            loadingDialog.dismiss();
            // A cached body on error is processed exactly like a fresh reply.
            if (cache != null)
                processBuy(cache);
        }

        private void processBuy(String text) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                Gson gson = new Gson();
                com.dy.rcp.activity.CourseDetailExtendActivity.RequestData request = gson.fromJson(
                        text, CourseDetailExtendActivity.RequestData.class);
                // Code 0, or a failure whose message says the user already joined this course, is
                // treated as joined: the flag is set, items are marked, a broadcast is sent and
                // the content screen opens at chapterId.
                if (jsonObject.getInt("code") == 0) {
                    hasPurchased = true;
                    updateBuyData();
                    sendBroadCast();
                    Intent it = new Intent(getActivity(), CourseContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", uid);
                    bundle.putInt("ID", courseId);
                    bundle.putString("skipId", chapterId);
                    it.putExtra("Course_ID", bundle);
                    getActivity().startActivity(it);
                } else {
                    if (request.msg.equals("你已经参与过这门课程")) {
                        hasPurchased = true;
                        updateBuyData();
                        sendBroadCast();
                        Intent it = new Intent(getActivity(), CourseContentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("uid", uid);
                        bundle.putInt("ID", courseId);
                        bundle.putString("skipId", chapterId);
                        it.putExtra("Course_ID", bundle);
                        getActivity().startActivity(it);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure, including a missing "code" or a null message, ends here with
                // a "request failed" toast.
                ToastUtil.toastShort("请求失败");
            }
        }
    };

    // 接收支付广播
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the same action name that sendBroadCast uses, while the fragment is resumed.
        IntentFilter intentFilter = new IntentFilter("order_result_action");
        localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
    }

    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the change from not purchased to purchased is handled; once hasPurchased is
            // true, later broadcasts are ignored.
            if (!hasPurchased) {
                hasPurchased = intent.getBooleanExtra("order_result", false);
                if (hasPurchased) {
                    updateBuyData();
                }

            }
        }
    };

    /** 发送支付或者参与后的广播 */
    private void sendBroadCast() {
        // Carries hasPurchased under "order_result", the key buyReceiver reads.
        Intent intent = new Intent("order_result_action");
        intent.putExtra("order_result", hasPurchased);
        getActivity().sendBroadcast(intent);
    }
}
