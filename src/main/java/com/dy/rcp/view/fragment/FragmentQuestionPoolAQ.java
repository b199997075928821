/*
 * Shows a course's question-and-answer list and lets a user join a free course from it.
 * onCreateView binds the views and sets isPrepared, then calls lazyLoad, which does nothing until
 * the fragment is both prepared and visible. loadAskData requests type 20 items;
 * courseAskOnlineCallBack replaces the list with them and then chains a type 25 request, whose
 * callback appends its items after the first batch. Purchase state lives in hasPurchased and is
 * shared through the local "order_result_action" broadcast, whose receiver is registered only
 * between onResume and onPause.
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

import com.dy.imsa.msl.IM;
import com.dy.rcp.bean.AskItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AnswerandQuestionAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**课程详情问答界面
 */

public class FragmentQuestionPoolAQ extends LazyFragment {
    private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolAQ.class);

    /**
     * Read from the "courseId" extra and appended directly after the query prefix of every request
     * URL.
     */
    private int qbId;
    /**
     * Read from the "uid" extra; joinCourse refuses to join when it equals the signed-in user's
     * id.
     */
    private int uid;
    private ListView askLv;
    private LinearLayout topLayout;//顶部布局
    private View noInternetView;//无网络连接界面
    private ImageView animationLoading;//课程等待加载动画
    private AnimationDrawable animationDrawable;//课程待加载动画背景
    private TextView cdAskTopic;//问答主题

    private Dysso sso;
    private View rootView;
    private FragmentActivity context;
    private AnswerandQuestionAdapter askAdapter;
    private LocalBroadcastManager localBroadcastManager;
    public boolean isPrepared;//判断Fragment的view是否准备好
    private boolean isInit;//判断是否第一次加载
    public boolean hasPurchased;//判断用户是否已经购买该课程

    private ArrayList<AskItem> askItemList = new ArrayList<AskItem>();
    /**
     * Boundary index into askItemList: items before it come from the type 20 response, and items
     * from it onward are replaced by each type 25 response.
     */
    private int onlineCount;//在线问答条目数量
    /**
     * Set once any cache callback delivers data and never reset; after that, request errors only
     * toast instead of swapping in the no-network view.
     */
    private boolean hasReadCache = false;
    private boolean isFree;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra falls back to 0 or false when the launching intent lacks it.
        qbId = getActivity().getIntent().getIntExtra("courseId", 0);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        isFree = getActivity().getIntent().getBooleanExtra("isFree", false);
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so it is detached from any previous parent
        // first, because adding a view that still has a parent throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_detail_ask, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Reset on every view creation so the next loadAskData shows the loading animation again.
        isInit = true;
        H.CTX = getActivity().getApplicationContext();//将当前界面设为请求所用的上下文
        context = getActivity();
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());//创建DySso实例
        }
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_detail_ask_no_internet);
        }
        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_ask_top);
        }
        if (animationLoading == null) {
            animationLoading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        if (cdAskTopic == null) {
            cdAskTopic = (TextView) rootView.findViewById(R.id.cd_ask_topic);
        }
        // Hidden until the type 25 callback finds the list empty.
        cdAskTopic.setVisibility(View.GONE);
        if (askLv == null) {
            askLv = (ListView) rootView.findViewById(R.id.ask_lv);
        }
        askLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into askItemList because the adapter is fed this same
                // list and no header rows are added.
                AskItem askItem = askItemList.get(position);
                if (hasPurchased) {
                    // This local uid shadows the field; it is the first id in the item's teacher
                    // array, and only type 20 items open a chat with it.
                    int uid = askItem.getTeacher()[0];
                    if (askItem.getType() == 20) {//点击用户时
                        IM.startChat(context, uid);//进入IM聊天
                    }
                } else if (isFree) {
                    joinCourse();
                } else {
                    ToastUtil.toastShort("您还未购买该课程");
                }
            }
        });
        if (askAdapter == null) {
            // Created once and reused when the view is recreated, so loaded data survives.
            askAdapter = new AnswerandQuestionAdapter(context, 2);
        }
        askLv.setAdapter(askAdapter);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中,请稍等...");
        }
        // Must be set before lazyLoad, whose guard returns early while it is false.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    private void joinCourse() {
        // Without a valid session it logs in first, and Token.onComplete calls joinCourse again so
        // the second pass reaches the request.
        if (sso.isSessionValid()) {
            //1.先判断是不是自己的课程，不允许学习自己的课程。
            if (uid == Dysso.getUid()) {
                ToastUtil.toastShort("不允许参与自己的课程");
            } else {
                if (isFree) {
                    // The dialog is dismissed by purchaseCallBack, on both the error and the
                    // parsed-response paths.
                    H.doGet(Config.getJoinCourseDirectoryURL() + qbId + "&token=" + Dysso.getToken(), purchaseCallBack);
                    loadingDialog.show();
                }
            }
        } else {
            // Token is abstract, so an empty anonymous subclass is enough to create one.
            sso.login(getActivity(), new Token() {
            });
        }
    }

    /**
     * Cancelling login leaves every state unchanged; completing it retries joinCourse.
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

    @Override
    protected void lazyLoad() {
        // Both flags are needed: before view creation the views are null, and while hidden no
        // request should go out.
        if (!isPrepared || !isVisible) {
            return;
        }

        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        // Each call re-reads hasPurchased from the intent extra, replacing whatever a join or
        // broadcast set earlier.
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
        loadAskData();//加载在线问答数据
    }

    /**
     * 加载在线问答数据
     */
    public void loadAskData() {
        // Both branches send the same request; only the first load after view creation shows the
        // animation.
        if (isInit) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + qbId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);
            isInit = false;
        } else {
            H.doGet(Config.getCourseReviewsURL() + qbId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);
        }
    }

    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            ToastUtil.toastShort("参与课程失败");
            loadingDialog.dismiss();
        }

        public void dealData(String data) {
            JSONObject jsonObject_al;
            try {
                jsonObject_al = new JSONObject(data);
                int code = jsonObject_al.getInt("code");
                // Code 0 means joined; otherwise a fixed server message meaning "already joined"
                // still counts as purchased, and any other message leaves hasPurchased false.
                if (code == 0) {
                    ToastUtil.toastShort("参与课程成功");
                    hasPurchased = true;
                    // This fragment's own receiver ignores this broadcast: if hasPurchased is true
                    // it skips, and if false the extra carries false, so no second reload happens.
                    sendBroadCast();
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    hasPurchased = msg.equals("你已经参与过这门课程") ? true : false;
                    sendBroadCast();
                }
                // Reloads so the adapter receives the new purchase flag; this also runs when
                // joining failed.
                loadAskData();
            } catch (JSONException e) {
                // A malformed body skips the reload, but the dialog below is still dismissed.
                L.warn("参与课程失败", e);
            }
            loadingDialog.dismiss();
        }
    };

    protected HCallback.HCacheCallback courseAskOnlineCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onCache(CBase c, HResp res) throws Exception {
            // The cached body or null; data from the cache and later from the network can each
            // reach dealData, and each call issues its own type 25 request.
            String data = c.readCahce(res);
            if (data != null) {
                Log.e("DATA CACHE", data);
                hasReadCache = true;
                dealData(data);
            }
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            L.warn("加载在线答疑数据失败");
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            // With cached data on screen, a failure only warns when the device is offline; without
            // it, the list area is replaced by the no-network view.
            if (hasReadCache) {
                if (!InternetUtil.hasInternet(getActivity())) {
                    ToastUtil.toastShort("当前网络不可用，请检查");
                }
            } else {
                topLayout.setVisibility(View.GONE);
                noInternetView.setVisibility(View.VISIBLE);
                // Tapping reload re-runs the whole lazyLoad chain once connectivity is back, or
                // toasts if it is still missing.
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

        /**
         * 请求成功时，处理返回的数据
         */
        public void dealData(String data) {
            JSONObject jsonObject_al;
            String items = null;
            Gson gson = new Gson();
            try {
                jsonObject_al = new JSONObject(data);
                int code = jsonObject_al.getInt("code");
                if (code == 0) {
                    // The items array is turned back into a string so Gson can map it onto AskItem
                    // objects.
                    items = jsonObject_al.getJSONObject("data").get("items").toString();
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    ToastUtil.toastShort(msg);
                }
                // When code is non-zero or parsing fails, items stays null and the previous list
                // is kept.
                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    askItemList.clear();
                    askItemList.addAll(resultList);
                    // For example, 3 online items give onlineCount 3, so the type 25 items start
                    // at index 3.
                    onlineCount = askItemList.size();
                }
            } catch (Exception e) {
                L.warn("解析在线答疑数据失败", e);
            }

            // An empty result does not push to the adapter, so the adapter keeps showing its
            // previous data.
            if (askItemList != null && askItemList.size() > 0) {
                askAdapter.changeData(askItemList, hasPurchased);
                askAdapter.notifyDataSetChanged();
            }

            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            // The type 25 request always follows, even after a parse error, so it runs only once
            // per type 20 response.
            H.doGet(Config.getCourseReviewsURL() + qbId + "&type=" + 25 + "&token=" + Dysso.getToken(), courseAskRealCallBack);
        }
    };

    protected HCallback.HCacheCallback courseAskRealCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onCache(CBase c, HResp res) throws Exception {
            String data = c.readCahce(res);
            if (data != null) {
                hasReadCache = true;
                dealData(data);
            }
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            L.warn("加载实时答疑数据失败");
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            if (hasReadCache) {
                if (!InternetUtil.hasInternet(getActivity())) {
                    ToastUtil.toastShort("当前网络不可用，请检查");
                }
            } else {
                topLayout.setVisibility(View.GONE);
                noInternetView.setVisibility(View.VISIBLE);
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

        /**
         * 请求成功时，处理返回的数据
         */
        public void dealData(String data) {
            JSONObject jsonObject_al;
            String items = null;
            Gson gson = new Gson();
            try {
                jsonObject_al = new JSONObject(data);
                int code = jsonObject_al.getInt("code");
                if (code == 0) {
                    items = jsonObject_al.getJSONObject("data").get("items").toString();
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    ToastUtil.toastShort(msg);
                }
                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    // With 3 online items and 2 older real-time items (size 5), subList(3, 5) is
                    // cleared and the new items are appended at index 3.
                    askItemList.subList(onlineCount, askItemList.size()).clear();
                    askItemList.addAll(askItemList.size(), resultList);
                }
            } catch (Exception e) {
                // A failure here leaves the list as it was before this response.
                L.info("解析实时答疑数据失败");
                e.printStackTrace();
            }

            if (askItemList != null && askItemList.size() > 0) {
                askAdapter.changeData(askItemList, hasPurchased);
                askAdapter.notifyDataSetChanged();
            }
            // This text is hidden again only when the view is recreated.
            if (askItemList.size() < 1) {
                cdAskTopic.setText("该题库没有添加答疑");
                cdAskTopic.setVisibility(View.VISIBLE);
            }

            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();


        }
    };

    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change from not-purchased to purchased triggers a reload; later broadcasts
            // are ignored.
            if (!hasPurchased) {
                hasPurchased = intent.getBooleanExtra("order_result", false);
                if (hasPurchased) {
                    //刷新答疑数据
                    loadAskData();
                }
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so purchase results broadcast while the
        // fragment is paused are missed.
        IntentFilter intentFilter = new IntentFilter("order_result_action");
        localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(buyReceiver);
    }

    /**
     * 广播购买结果
     */
    private void sendBroadCast() {
        // The action and the "order_result" extra must match what buyReceiver and the IntentFilter
        // in onResume expect.
        Intent intent = new Intent("order_result_action");
        intent.putExtra("order_result", hasPurchased);
        localBroadcastManager.sendBroadcast(intent);
    }
}
