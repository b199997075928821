/*
 * Shows the signed-in user's own courses or question banks in a pull-to-refresh list. It shows a
 * login prompt when logged out and an error view when the first load fails. onResume checks the
 * session and starts a page-1 refresh when the list is empty, while pull and scroll gestures call
 * doOnRefresh and doOnLoadMore. Both go through loadRefreshData to one shared HTTP callback, which
 * updates pageNum, parses the JSON reply and merges items into courseMineArrayList, the list the
 * adapter also holds. isLoading allows one request at a time, and currentOperation records which
 * indicator must be closed when the reply arrives.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.bean.CourseMine;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseMineListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
 * 说明：我的课程界面
 */
public class FragmentMyCourse extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentCourseMine";
    private static final Logger logger = LoggerFactory.getLogger(FragmentMyCourse.class);

    /**
     * Values stored in currentOperation; loadMoreAndRefreshComplete uses them to pick which list
     * indicator to end, and the reload handler uses them to repeat the failed action.
     */
    private static final int LOAD_DATA = 10;
    private static final int REFRESH_DATA = 11;

    private Pull2RefreshListView pullToRefreshListView;

    private Button loginButton;
    private Button regButton;

    private TextView unloginLabel;

    /**
     * The adapter is built on this same instance, so it is cleared and appended in place rather
     * than replaced; notifyDataSetChanged is then enough to redraw.
     */
    private LinkedList<CourseMine> courseMineArrayList = new LinkedList<CourseMine>();

    private CourseMineListAdapter adapterCourseMine;
    /**
     * Total reported by the server, compared with pageSize * pageNum, so it is treated as a count
     * of items, not pages.
     */
    private int pageTotal;

    /**
     * 设置请求的资源类型  10--课程  20--题库
     */
    private int courseType = 10;

    /**
     * Guards initPullToRefresh so the list options and listeners are set only once, even when the
     * view is rebuilt.
     */
    private boolean isInitLoadMore;
    private Dysso sso;

    private View noInternetView;

    private RelativeLayout unloginLayout;
    private View rootView;

    public static FragmentMyCourse newInstance(int courseType) {
        Bundle bundle = new Bundle();
        bundle.putInt("courseType", courseType);
        FragmentMyCourse frament = new FragmentMyCourse();
        frament.setArguments(bundle);
        return frament;
    }

    private void handleBundleExtra() {
        if (getArguments() != null) {
            courseType = getArguments().getInt("courseType", 10);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.info("onCreateView------");
        // The inflated view is kept for the fragment's lifetime, so a second onCreateView reuses
        // it and the loaded list survives being swapped out and back in.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_hasbuy, container, false);
            if (sso == null) {
                sso = Dysso.createInstance(getActivity());
            }
            handleBundleExtra();
            initViews();
            bindEvent();
            initPullToRefresh();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before being returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private AnimationDrawable animationDrawable;

    private void initData() {
        logger.info("token present:" + (Dysso.getToken() != null));
        // When logged out, only the login prompt is shown, and the list of the login that ended is
        // emptied. When logged in, data is fetched only if nothing is loaded yet, so coming back to
        // this screen keeps the existing list.
        if (!sso.isSessionValid()) {
            pullToRefreshListView.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.VISIBLE);
            courseMineArrayList.clear();
            adapterCourseMine.notifyDataSetChanged();
        } else {
            if (courseMineArrayList.size() == 0) {
                unloginLayout.setVisibility(View.GONE);
                Log.i(TAG, Config.getCourseMineURL(Dysso.getToken(), pageNum, pageSize));
                showLoading(true);
                doOnRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /********
     * 展示loading 对话框 <br>
     *
     * @param isShow 是否展示
     *******/
    private void showLoading(boolean isShow) {
        if (isShow) {//展示loading
            iv_loading.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {//消失loading
            iv_loading.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    }


    private ImageView iv_loading;

    /**********
     * 查找并初始化界面控件 <br>
     **********/
    public void initViews() {
        logger.info("init id find");

        // Each lookup runs only while its field is null, so repeated calls keep the views already
        // found.
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_hasbuy_no_internet);
        }
        if (pullToRefreshListView == null) {
            pullToRefreshListView = (Pull2RefreshListView) rootView.findViewById(R.id.courseHasbuyListView);
        }
        if (unloginLayout == null) {
            unloginLayout = (RelativeLayout) rootView.findViewById(R.id.unlogin_layout);
        }
        if (loginButton == null) {
            loginButton = (Button) rootView.findViewById(R.id.goLogin);
        }
        if (regButton == null) {
            regButton = (Button) rootView.findViewById(R.id.goReg);
        }
        if (unloginLabel == null) {
            unloginLabel = (TextView) rootView.findViewById(R.id.unlogin_label);
        }

        if (iv_loading == null) {
            iv_loading = (ImageView) rootView.findViewById(R.id.iv_loading);
            // The image's drawable must be an AnimationDrawable, or this cast throws; showLoading
            // depends on this field being set here first.
            animationDrawable = (AnimationDrawable) iv_loading.getDrawable();
        }

    }

    private LoadingDialog loadingDialog;

    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "正在以火箭速度奔跑向服务器...");
        }
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void bindEvent() {
        loginButton.setOnClickListener(this);
        regButton.setOnClickListener(this);

    }

    /**********
     * 初始化上拉加载更多组件 <br>
     **********/
    private void initPullToRefresh() {
        Log.i("AAAAA", "initPullToRefresh-----");
        if (!isInitLoadMore) {
            logger.info("no need to init");
            isInitLoadMore = true;
            pullToRefreshListView.setCanLoadMore(true);
            pullToRefreshListView.setCanRefresh(true);
            pullToRefreshListView.setAutoLoadMore(true);
            pullToRefreshListView.setMoveToFirstItemAfterRefresh(true);
            pullToRefreshListView.setDoRefreshOnUIChanged(false);

            pullToRefreshListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    doOnRefresh();
                }
            });

            pullToRefreshListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    doOnLoadMore();
                }
            });
        }
        // The adapter is created once with courseType, so every list built by this fragment keeps
        // the type from its arguments.
        if (adapterCourseMine == null) {
            adapterCourseMine = new CourseMineListAdapter(getActivity(), courseMineArrayList, courseType);
        }
        pullToRefreshListView.setAdapter(adapterCourseMine);
    }

    /**
     * pageNum is the last page actually received and only advances in onSuccess; requests ask for
     * pageNum + 1, so a failed load-more retries the same page.
     */
    private int currentOperation;
    private boolean isFirstPage = false;
    private final int mPageNoStart = 1;
    private int pageNum = 1;
    private int pageSize = 10;

    private void doOnRefresh() {
        currentOperation = REFRESH_DATA;
        // While a request is running, a second gesture only stops its own indicator and sends
        // nothing; the running request's reply is still applied.
        if (isLoading) {
            loadMoreAndRefreshComplete();
        } else {
            // A refresh starts from page 1 again, so load-more is re-enabled in case the end of
            // the list had turned it off.
            pullToRefreshListView.setCanLoadMore(true);
            loadRefreshData(mPageNoStart);
        }
    }

    private void doOnLoadMore() {
        currentOperation = LOAD_DATA;
        if (isLoading) {
            loadMoreAndRefreshComplete();
        } else {
            loadRefreshData(pageNum + 1);
        }

    }

    private boolean isLoading;

    private void loadRefreshData(int pageNo) {
        if (!isLoading) {
            // Stored for the callback, which cannot see pageNo; it decides whether pageNum resets
            // to 1 and whether cached text is shown.
            isFirstPage = pageNo == mPageNoStart;
            Log.i(TAG, Config.getCourseMineTypeURL(Dysso.getToken(), pageNo, pageSize, courseType));
            isLoading = true;
            // isLoading is set before the call, and each network reply path in cb clears it again.
            H.doGet(Config.getCourseMineTypeURL(Dysso.getToken(), pageNo, pageSize, courseType), cb);
        }
    }

    private HCallback.HCacheCallback cb = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            isLoading = false;
            showLoading(false);
            loadMoreAndRefreshComplete();
            // Worked example: pageNum 2, pageSize 10, pageTotal 25 gives 20 < 25, so load-more
            // stays on; with pageNum 3 it would be 30 >= 25 and turned off.
            if (pageSize * pageNum >= pageTotal) {
                pullToRefreshListView.setCanLoadMore(false);
            } else {
                pullToRefreshListView.setCanLoadMore(true);
            }
            // The full-screen error view appears only when nothing was cached and no page beyond
            // the first has been received; otherwise the current list stays visible.
            if ((cache == null || "".equals(cache)) && pageNum == 1) {
                //加载网络请求异常，显示异常界面
                noInternetView.setVisibility(View.VISIBLE);
                pullToRefreshListView.setVisibility(View.GONE);
                unloginLayout.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                // The reload handler is bound to noInternetView. When the network is back, it
                // repeats the action in currentOperation, and it falls back to a refresh for any
                // other value.
                NetTools.createInstance().onReload(new NetRecoverListener() {
                    @Override
                    public void onReload() {
                        boolean has = InternetUtil.hasInternet(getActivity());
                        if (has) {
                            if (currentOperation == LOAD_DATA) {
                                doOnLoadMore();
                            } else if (currentOperation == REFRESH_DATA) {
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
            isLoading = false;
            showLoading(false);
            logger.info("dismiss show loading");
            if (data != null && !"".equals(data)) {
                // pageNum is moved to the page just received before parsing: back to 1 for a
                // first-page request, otherwise one more than before.
                if (isFirstPage) {
                    pageNum = 1;
                } else {
                    pageNum++;
                }
                loadPullToRefreshData(data, true);
            } else {
                loadMoreAndRefreshComplete();
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            // Cached text is shown only for page 1, and it replaces the list as page 1. It passes
            // false so the pull indicator keeps running until the network reply arrives.
            if (cache != null && !"".equals(cache)) {
                if (isFirstPage) {
                    pageNum = 1;
                    showLoading(false);
                    loadPullToRefreshData(cache, false);
                }
            }
        }
    };


    private void loadPullToRefreshData(String data, boolean isRefreshComplete) {
        Gson gson = new Gson();
        Log.i(TAG, "mine data------------>" + data);
        try {
            JSONObject courseMine_JsonObject = new JSONObject(data.toString());
            // Code 0 means data plus paging info in "pa". Code 301 shows the login prompt. Any
            // other code shows "msg" as a toast. A JSONException is only logged and leaves the
            // list unchanged. Each of them ends the pull indicators of a network reply.
            if (((Integer) courseMine_JsonObject.get("code")).intValue() == 0) {
                JSONObject paObjec = courseMine_JsonObject.getJSONObject("pa");
                pageTotal = paObjec.getInt("total");
                // The TypeToken keeps the generic element type, so Gson builds CourseMine objects
                // instead of plain maps.
                LinkedList<CourseMine> courseData = gson.fromJson(courseMine_JsonObject.get("data").toString(), new TypeToken<LinkedList<CourseMine>>() {
                }.getType());
                updateDataAndSetList(courseData, isRefreshComplete);
            } else if (301 == ((Integer) courseMine_JsonObject.get("code")).intValue()) {
                unloginLayout.setVisibility(View.VISIBLE);
                noInternetView.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.GONE);
                if (isRefreshComplete) {
                    loadMoreAndRefreshComplete();
                }
            } else {
                logger.info("返回数据结果不是0");
                ToastUtil.toastShort(courseMine_JsonObject.getString("msg"));
                if (isRefreshComplete) {
                    loadMoreAndRefreshComplete();
                }

            }
        } catch (JSONException e) {
            logger.info("下拉刷新的http请求我的课程数据解析出现异常：" + e.getMessage());
            e.printStackTrace();
            if (isRefreshComplete) {
                loadMoreAndRefreshComplete();
            }
        }
    }

    private void updateDataAndSetList(LinkedList<CourseMine> data, boolean isRefreshComplete) {
        logger.info("加载页数 pageNum----->" + pageNum);
        logger.info("返回结果集数量:" + data.size() + "  courseMineArrayList:" + courseMineArrayList.size());
        logger.debug("course list : {}", data.toString());
        if (data.size() > 0) {
            // Page 1 replaces the list instead of appending to it; the currentOperation check also
            // clears it when no refresh or load-more has set the operation.
            if (currentOperation == 0) {
                courseMineArrayList.clear();
            }
            // Example: after pages 1 and 2 (20 items), a new refresh sets pageNum to 1 and the 10
            // new items replace all 20.
            if (pageNum == 1) {
                courseMineArrayList.clear();
            }

            for (int p = 0; p < data.size(); p++) {
                courseMineArrayList.addLast(data.get(p));
            }

            // The end-of-list check is repeated here with the new pageTotal and pageNum, so the
            // last page turns load-more off at once.
            if (pageSize * pageNum >= pageTotal) {
                pullToRefreshListView.setCanLoadMore(false);
            } else {
                pullToRefreshListView.setCanLoadMore(true);
            }

            Log.i(TAG, "-------------->" + courseMineArrayList.size());
            if (isRefreshComplete) {
                loadMoreAndRefreshComplete();
            }
            adapterCourseMine.notifyDataSetChanged();
        }
        // A reply with no items leaves the list as it was; only an empty list switches to the
        // empty-state message, whose text depends on courseType.
        if (courseMineArrayList.size() == 0) {
            unloginLayout.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.GONE);

            if (courseType == 10) {//课程
                unloginLabel.setText("当前你还没参与任何课程哦，再去逛逛吧！");
            } else {//题库
                unloginLabel.setText("当前你还没参与任何题库哦，再去逛逛吧！");
            }

            // The login and register buttons are hidden so the shared layout reads as an empty
            // list, not a login prompt.
            loginButton.setVisibility(View.INVISIBLE);
            regButton.setVisibility(View.INVISIBLE);
        } else {
            pullToRefreshListView.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.GONE);
        }
    }

    private void loadMoreAndRefreshComplete() {
        // Only the indicator matching the last requested action is ended; while currentOperation
        // is still 0, neither is.
        if (currentOperation == LOAD_DATA) {
            pullToRefreshListView.onLoadMoreComplete();
        }

        if (currentOperation == REFRESH_DATA) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.goLogin) {
            goLoginNow();
        } else if (vid == R.id.goReg) {
            Intent regIntent = new Intent(getActivity(), RegisterActivity.class);
            getActivity().startActivity(regIntent);
        } else if (vid == R.id.unlogin_layout) {

        }
    }

    private void goLoginNow() {
        sso.login(getActivity(), new SSOListener() {

            @Override
            public void onComplete(SSOHTTP data) {
                // After a successful login the list is reloaded from page 1, with the loading
                // image shown until the reply arrives.
                currentOperation = REFRESH_DATA;
                showLoading(true);
                doOnRefresh();
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
