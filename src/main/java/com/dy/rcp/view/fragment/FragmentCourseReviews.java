/*
 * Shows a course's review papers in a lazily loaded list, fetched by GET with the SSO token and
 * parsed from JSON into ReviewsItem objects that the list adapter shares. Tapping a row opens the
 * paper in EbsMainActivity if the course is purchased. Otherwise it joins a free course first,
 * logging in through SSO when the session is invalid, or shows a toast. hasPurchased starts from
 * the activity intent, is set by the join reply, is broadcast locally to other screens, and can be
 * raised by a local receiver that is registered in onResume and unregistered in onPause. isLoad
 * and isFromLogin carry state across a login or a return from the paper screen, so the list is
 * refetched and the tapped row reopened.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseReviewsAdapter;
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
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * lazyLoad does its work only once isPrepared (set at the end of onCreateView) and the inherited
 * isVisible are both true.
 */
public class FragmentCourseReviews extends LazyFragment {
    private Logger L = LoggerFactory.getLogger(FragmentCourseReviews.class);

    /**
     * Read from the launching intent in onCreate; uid is compared with Dysso.getUid() to stop the
     * current user joining or opening their own course.
     */
    private int courseId;
    private int uid;
    private boolean isFree;
    private ListView reviewsLv;

    private View rootView;
    private FragmentActivity context;
    private CourseReviewsAdapter reviewsAdapter;
    /**
     * The same instance is handed to the adapter and indexed directly by the clicked row position,
     * so it is refilled in place rather than replaced.
     */
    private ArrayList<ReviewsItem> reviewsItemList = new ArrayList<ReviewsItem>();
    private TextView reviewPrompt;
    private AnimationDrawable animationDrawable;
    private ImageView animationLoading;
    /**
     * Set when a paper is opened or a login completes; onResume then refetches the list once and
     * clears it.
     */
    private Boolean isLoad = false;

    private View noInternetView;
    private LinearLayout topLayout;

    /**
     * Remembers the tapped row so the join and login callbacks can reopen it after their requests
     * return.
     */
    private int clickItemPosition;
    private Dysso sso;
    private LoadingDialog loadingDialog;
    public boolean hasPurchased;
    public boolean isPrepared;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0 and false.
        courseId = getActivity().getIntent().getIntExtra("courseId", 0);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
        isFree = getActivity().getIntent().getBooleanExtra("isFree", false);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and the widgets found in it are kept across view rebuilds, so each
        // lookup below runs only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_detail_reviews, container, false);
        }
        // A kept view may still be attached to its previous container; it is detached so the
        // caller can add it again without Android throwing for a child that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // The static H context is reset to the current activity's application every time the view is built.
        H.CTX = getActivity().getApplicationContext();
        context = getActivity();
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }
        // Clears any pending refetch, so the onResume that follows view creation does not request
        // the list a second time.
        isLoad = false;

        if (animationLoading == null) {
            animationLoading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        }
        if (reviewPrompt == null) {
            reviewPrompt = (TextView) rootView.findViewById(R.id.review_prompt);
        }
        // The empty-state prompt stays hidden until dealData finds no items.
        reviewPrompt.setText("该课程没有添加评测");
        reviewPrompt.setVisibility(View.GONE);

        if (reviewsLv == null) {
            reviewsLv = (ListView) rootView.findViewById(R.id.reviews_lv);

            // The adapter is created only with the list and gets the purchase state at that
            // moment; dealData passes later changes through changePurchased.
            reviewsAdapter = new CourseReviewsAdapter(context, hasPurchased);
            reviewsLv.setAdapter(reviewsAdapter);
        }
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_detail_reviews_no_internet);
        }
        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_reviews_top);
        }

        // Purchased courses open the paper; free, unpurchased courses go through joinCourse; any
        // other course only shows a toast.
        reviewsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                clickItemPosition = position;
                if (hasPurchased) {
                    doCourseReviews(position);
                } else if (isFree) {
                    joinCourse();
                } else {
                    ToastUtil.toastShort("您还未购买该课程");
                }
            }
        });

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中,请稍等...");
        }

        // Set before lazyLoad so its view-dependent work can run on the first build.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }


    /**
     * Checks the paper's time window, then starts EbsMainActivity with the paper's ids. For a
     * first time-group entry "A,B", a current time before A or after B stops with a toast. A
     * missing entry, or one without a comma, skips the check. Any exception, such as a bad
     * position or a null extra, is caught, logged and shown as a toast.
     */
    private void doCourseReviews(int position) {
        try {
            // Set before the checks, so even a rejected tap makes the next onResume refetch the
            // list.
            isLoad = true;
            ReviewsItem reviewsItem = reviewsItemList.get(position);
            String[] timeArray = null;
            if (reviewsItem.getTimeGroup() != null && reviewsItem.getTimeGroup().size() > 0) {
                timeArray = reviewsItem.getTimeGroup().get(0).split(",");
            }
            if (timeArray != null && timeArray.length > 1) {
                if (System.currentTimeMillis() < Tools.formatString2Long(timeArray[0])) {
                    Tools.toastShort(getActivity(), getString(R.string.toast_course_paper_no_start));
                    return;
                } else if (System.currentTimeMillis() > Tools.formatString2Long(timeArray[1])) {
                    Tools.toastShort(getActivity(), getString(R.string.toast_course_paper_end));
                    return;
                }
            }
            // A missing record means the paper has no content, and only a toast is shown.
            if (reviewsItem.getExtra().getRecord() == null) { // 空试卷
                Tools.toastShort(getActivity(), getString(R.string.toast_course_reviews_empty_paper));
            } else { // 普通试卷
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(getActivity(), EbsMainActivity.class);
                bundle.putInt("paperId", reviewsItem.getExtra().getRecord().getId());
                bundle.putInt("bankId", reviewsItem.getExtra().getRecord().getBankId());
                bundle.putInt("p2bId", reviewsItem.getExtra().getRecord().getP2bId());

                bundle.putString("status", reviewsItem.getExtra().getRecord().getA_status());
                bundle.putString("submitTime", reviewsItem.getExtra().getRecord().getSubmitTime());

                String ansId = reviewsItem.getExtra().getRecord().getAnswerIds();
                // Only the last id of the comma-separated list is passed as "aid"; for "12,15,20"
                // it is 20. An empty string adds no "aid".
                if (!ansId.equals("")) {
                    String[] ansArray = ansId.split(",");
                    bundle.putInt("aid", Integer.parseInt(ansArray[ansId.split(",").length - 1]));
                }
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.error(e.getMessage());
            ToastUtil.toastShort("the error is " + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if((loadingDialog!=null)&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        localBroadcastManager.unregisterReceiver(buyReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches after returning from a paper or a login so the list and purchase state are
        // current.
        if (isLoad) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=30&t=r&token=" + Dysso.getToken(), courseReviewsCallBack);
            Log.i("获取评测试卷列表", Config.getCourseReviewsURL() + courseId + "&type=30&t=r");
        }
        isLoad = false;

        // The filter action is "order_result", while sendBroadCast uses "order_result_action", so
        // this receiver does not match the fragment's own broadcasts.
        IntentFilter intentFilter = new IntentFilter("order_result");
        localBroadcastManager.registerReceiver(buyReceiver,intentFilter);
    }

    @Override
    protected void lazyLoad() {
        // A fetch starts only when no items are held and the empty prompt is not showing, so
        // coming back to a loaded or known-empty tab does not refetch. The error view is still
        // reset on every visible call.
        if (!isPrepared || !isVisible) {
            return;
        }
        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        if (!(reviewsItemList.size() > 0) && reviewPrompt.getVisibility() != View.VISIBLE) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=30&t=r&token=" + Dysso.getToken(), courseReviewsCallBack);
        }
    }


    /**
     * Shared by every list request; a cached reply and the network reply both pass through
     * dealData.
     */
    protected HCallback.HCacheCallback courseReviewsCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cb, HResp hp, String arg) throws Exception {
            if (arg != null) {
                dealData(arg);
            }
            // After a login, once the fresh list is applied, the remembered row is reopened unless
            // the user owns the course. The flag is cleared first so one login reopens the row
            // only once.
            if (isFromLogin) {
                isFromLogin = false;
                if (uid == Dysso.getUid()) {
                    ToastUtil.toastShort("不允许参与自己的课程");
                } else {
                    doCourseReviews(clickItemPosition);
                }
            }
        }

        @Override
        public void onCache(CBase cb, HResp hp, String arg) throws Exception {
            if (arg != null) {
                dealData(arg);
            }
        }

        @Override
        public void onError(CBase cb, String arg, Throwable t) throws Exception {
            isFromLogin = false;
            // Only a failure with no response body switches to the no-internet view. Reload
            // retries lazyLoad only when a connection is available.
            if (arg == null) {
                L.warn("加载课程详情评测数据失败");
                animationLoading.setVisibility(View.GONE);
                animationDrawable.stop();

                noInternetView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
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

        // Expects {"code":0,"data":{"items":[...]}}; a nonzero code toasts "msg" instead. Parse
        // failures are logged and leave the current list unchanged. The empty prompt is then shown
        // only if the list held afterwards is empty, and the loading animation is stopped in every
        // case.
        public void dealData(String arg) {
            String item_list = null;
            Gson gson = new Gson();
            ArrayList<ReviewsItem> resultList = null;
            try {
                JSONObject jsonObject_al = new JSONObject(arg);
                if (jsonObject_al.getInt("code") == 0) {
                    item_list = new JSONObject(jsonObject_al.get("data").toString()).get("items").toString();
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    ToastUtil.toastShort(msg);
                }
                if (item_list != null) {
                    resultList = gson.fromJson(item_list, new TypeToken<ArrayList<ReviewsItem>>() {
                    }.getType());
                }
            } catch (Exception e) {
                L.warn("解析课程详情评测数据失败", e);
            }

            // The list is refilled only from a parsed result, so a failed or rejected reply keeps
            // previously shown items.
            if (resultList != null) {
                reviewsItemList.clear();
                reviewsItemList.addAll(resultList);
            }

            if (reviewsItemList != null && reviewsItemList.size() > 0) {
                reviewsAdapter.changeData(reviewsItemList);
                reviewsAdapter.changePurchased(hasPurchased);
                reviewsAdapter.notifyDataSetChanged();
                reviewPrompt.setVisibility(View.GONE);
            } else {
                reviewPrompt.setVisibility(View.VISIBLE);
            }
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    };

    /**
     * Sends the same request as lazyLoad without showing the loading animation.
     */
    public void updateBuyBtn() {
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=30&t=r&token=" + Dysso.getToken(), courseReviewsCallBack);
    }

    private void reloadloadReviewsData() {
        L.info(Config.getCourseReviewsURL() + courseId + "&type=30&t=r");
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=30&t=r&token=" + Dysso.getToken(), courseReviewsCallBack);
    }

    /**
     * Abstract, so it is created as an empty anonymous subclass in joinCourse. A completed login
     * marks isFromLogin and isLoad and retries joinCourse; cancelling does nothing.
     */
    public abstract class Token implements SSOListener {
        @Override
        public void onComplete(SSOHTTP data) {
            isFromLogin = true;
            isLoad = true;
            joinCourse();
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Requires a valid SSO session, otherwise it starts a login whose completion calls back here.
     * With a session, owners get a toast, and only free courses send the join request with the
     * loading dialog shown.
     */
    private void joinCourse() {
        if (sso.isSessionValid()) {
            if (uid == Dysso.getUid()) {
                ToastUtil.toastShort("不允许参与自己的课程");
            } else if (isFree) {
                H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), joincback);
                loadingDialog.show();
            }
        } else {
            sso.login(getActivity(), new Token() {
            });
        }
    }

    private boolean isFromLogin;

    /**
     * Success and error replies that have a body are both handled by processBuy after the dialog
     * is dismissed.
     */
    protected HCallback.HCacheCallback joincback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cb, HResp hp, String arg) throws Exception {
            loadingDialog.dismiss();
            if (arg != null) {
                processBuy(arg);
            }
        }

        @Override
        public void onError(CBase cb, String arg, Throwable t) throws Exception {
            loadingDialog.dismiss();
            if (arg != null) {
                processBuy(arg);
            }
        }

        private void processBuy(String arg) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(arg);
                Gson gson = new Gson();
                CourseDetailExtendActivity.RequestData request = gson.fromJson(arg, CourseDetailExtendActivity.RequestData.class);
                // A zero code, or this exact message text, marks the course as purchased and
                // notifies other screens.
                if (jsonobject.getInt("code") == 0) {
                    hasPurchased = true;
                    sendBroadCast();
                } else if (request.msg.equals("你已经参与过这门课程")) {
                    hasPurchased = true;
                    sendBroadCast();
                }
                // After a login, reopening the row is left to courseReviewsCallBack, which runs
                // when onResume refetches the list.
                if (!isFromLogin) {
                    doCourseReviews(clickItemPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toastShort("请求失败");
            }
        }
    };

    /**
     * Sends the current purchase flag under "order_result" to local receivers of
     * "order_result_action".
     */
    private void sendBroadCast() {
        Intent intent = new Intent("order_result_action");
        intent.putExtra("order_result", hasPurchased);
        localBroadcastManager.sendBroadcast(intent);
    }

    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a false flag is changed, so once true it stays true; a broadcast without the
            // extra leaves it false.
            if (!hasPurchased) { // 根据靠前页面广播发送的数据改变购买状态
                hasPurchased = intent.getBooleanExtra("order_result",false);
            }
        }
    };
}
