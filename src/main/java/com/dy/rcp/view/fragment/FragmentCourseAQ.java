/*
 * Shows a course's question-and-answer list and reacts to taps on it. When the fragment is both
 * prepared and visible, lazyLoad requests the type 20 items. Their callback replaces the whole
 * list, stores its size in onlineCount, and then chains a type 25 request, whose callback replaces
 * only the entries after that count. A tap opens a chat with the item's first teacher id if the
 * course is purchased; otherwise a free course is joined, logging in first when needed. Purchase
 * state is shared with other screens by a local broadcast on "order_result_action", which is
 * received only between onResume and onPause.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.msl.IM;
import com.dy.rcp.activity.CourseDetailExtendActivity;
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
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCourseAQ extends LazyFragment {
    private Logger L = LoggerFactory.getLogger(FragmentCourseAQ.class);
    private View rootView;
    private ListView askLv;
    private TextView cdAskTopic;
    private ImageView animationLoading;
    private LoadingDialog loadingDialog;
    /**
     * Set only at the end of onCreateView, once every cached view has been looked up; lazyLoad
     * checks it together with the inherited isVisible so no view field is touched before it
     * exists.
     */
    public boolean isPrepared;
    private View noInternetView; // 没有网络
    private LinearLayout topLayout;


    private int courseId;
    private int uid;
    /**
     * Seeded from the intent extra, then set to true by updateBuyBtn, by a successful or
     * already-joined join, or by the purchase broadcast; the adapter is told its value on every
     * data refresh.
     */
    public boolean hasPurchased;
    private boolean isFree;

    private LocalBroadcastManager localBroadcastManager;

    private FragmentActivity content;
    private Dysso sso;
    private AnswerandQuestionAdapter askAdapter;
    private ArrayList<AskItem> askItemList = new ArrayList<>();
    /**
     * Example: 3 type 20 items give onlineCount 3, so indices 0 to 2 stay when type 25 results
     * arrive and the new items start at index 3.
     */
    private int onlineCount; // 列表开头的在线答疑(type 20)条数
    private AnimationDrawable animationDrawable; //加载数据动画

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0 and false, and a courseId of 0 would still be concatenated
        // into every request URL.
        courseId = getActivity().getIntent().getIntExtra("courseId", 0);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
        isFree = getActivity().getIntent().getBooleanExtra("isFree", false);
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view re-creations, so it is detached from its old
        // parent first; a view may only have one parent and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_detail_ask, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Requests through H run with the application as context, so this must be set before
        // lazyLoad fires one.
        H.CTX = getActivity().getApplicationContext();
        content = getActivity();
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }
        if (animationLoading == null) {
            animationLoading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        }
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_detail_ask_no_internet);
        }
        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_ask_top);
        }

        if (cdAskTopic == null) {
            cdAskTopic = (TextView) rootView.findViewById(R.id.cd_ask_topic);
        }
        // The notice stays hidden here; the type 25 callback shows it when both requests leave the
        // list empty, and lazyLoad then treats its visibility as already loaded.
        cdAskTopic.setText("该课程没有添加答疑");
        cdAskTopic.setVisibility(View.GONE);

        if (askLv == null) {
            askLv = (ListView) rootView.findViewById(R.id.ask_lv);
        }

        askLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes adapter positions line up one to one with askItemList, which holds while
                // the list view has no header rows.
                AskItem askItem = askItemList.get(position);
                if (hasPurchased) {
                    // Every tapped item in a purchased course needs at least one teacher id,
                    // because the array is indexed before the type is checked; only type 20 rows
                    // then open a chat, and type 25 rows do nothing.
                    int uid = askItem.getTeacher()[0];
                    if (askItem.getType() == 20) { //问题
                        IM.startChat(content, uid);
                    }
                } else {
                    if (isFree){
                        joinCourse();
                    }else{
                        ToastUtil.toastShort("您还未购买该课程");
                    }
                }
            }
        });
        if (askAdapter == null) {
            askAdapter = new AnswerandQuestionAdapter(content, 1);
        }
        askLv.setAdapter(askAdapter);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中,请稍等...");
        }
        // Marked before calling lazyLoad, so a fragment that is already visible starts loading as
        // soon as its view is built.
        isPrepared = true;

        lazyLoad();
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            topLayout.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
            // Once a load has filled the list or shown the empty notice, later visibility changes
            // do not fetch again.
            if (askItemList.size() > 0 || cdAskTopic.getVisibility() == View.VISIBLE){
                return;
            }
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            // Starts the two-step chain; courseAskOnlineCallBack parses the type 20 items and
            // itself issues the type 25 request.
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);
        }
    }

    /**
     * 标记为已购买并重新加载答疑数据
     */
    public void updateBuyBtn() {
        // The flag is set before the refetch so dealData passes true to the adapter, and this
        // request skips lazyLoad's already-loaded check.
        hasPurchased = true;
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);

    }

    /**
     * Both a cached body (onCache) and a fresh one (onSuccess) go through dealData, so one request
     * can parse twice, and each parse issues its own type 25 request.
     */
    protected HCallback.HCacheCallback courseAskOnlineCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data)
                throws Exception {
            if (data != null) {
                dealData(data);
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache)
                throws Exception {
            if (cache != null) {
                dealData(cache);

            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            // A cached body on failure is used as if it were a normal response; without one, the
            // no-network view replaces the list and reload reruns lazyLoad only when a connection
            // exists.
            if (cache != null) {
                dealData(cache);
            } else {//无网络
                L.warn("加载在线答疑数据失败");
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

        public void dealData(String data) {
            String items = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A non-zero code toasts the server's msg and leaves items null, so the existing
                // list and onlineCount are kept.
                if (jsonObject.getInt("code") == 0) {
                    JSONObject data2 = jsonObject.getJSONObject("data");
                    items = data2.get("items").toString();
                } else {
                    String msg = jsonObject.get("msg").toString();
                    ToastUtil.toastShort(msg);
                }
                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    // Clearing first drops any earlier type 25 entries too, so onlineCount ends
                    // equal to the full list size.
                    askItemList.clear();
                    askItemList.addAll(resultList);
                    onlineCount = askItemList.size();
                }
            } catch (Exception e) {
                L.warn("解析在线答疑数据失败", e);
            }
            // An empty result does not reach the adapter, which keeps showing whatever it held
            // before.
            if (askItemList != null && askItemList.size() > 0) {
                askAdapter.changeData(askItemList, hasPurchased);
                askAdapter.notifyDataSetChanged();
            }
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            //获取实时答疑数据
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=25&token=" + Dysso.getToken(), courseAskRealCallBack);
        }
    };

    protected HCallback.HCacheCallback courseAskRealCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data)
                throws Exception {
            if (data != null) {
                dealData(data);
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache)
                throws Exception {
            if (cache != null) {
                dealData(cache);
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            if (cache == null) {
                L.warn("加载实时答疑数据失败");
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

        /**
         * 解析数据,并添加在线答疑中
         * @param data
         */
        public void dealData(String data) {
            String items = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 0) {
                    JSONObject data2 = jsonObject.getJSONObject("data");
                    items = data2.get("items").toString();
                } else {
                    String msg = jsonObject.get("msg").toString();
                    ToastUtil.toastShort(msg);
                }

                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    // Removes the type 25 entries from an earlier pass so that a cache callback
                    // followed by a network callback does not duplicate them. Example: onlineCount
                    // 3 and size 5 removes indices 3 and 4 before appending.
                    askItemList.subList(onlineCount, askItemList.size()).clear();
                    askItemList.addAll(askItemList.size(), resultList);
                }
            } catch (Exception e) {
                L.info("解析实时答疑数据失败");
                L.error(e.getMessage());
                e.printStackTrace();
            }

            if (askItemList != null && askItemList.size() > 0) {
                askAdapter.changeData(askItemList, hasPurchased);
                askAdapter.notifyDataSetChanged();
            }

            // The empty notice is shown only at this last step, after both item types have been
            // tried.
            if (askItemList.size() < 1) {
                cdAskTopic.setVisibility(View.VISIBLE);
            }
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    };


    //刷新答疑界面
    private void reloadAskData() {
        loadingDialog.show();
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);
    }

    //参与课程
    private void joinCourse() {
        // Joining needs a valid session and a course owned by someone else; only free courses send
        // the join request.
        if (sso.isSessionValid()) {
            if (uid == Dysso.getUid()) {
                ToastUtil.toastShort("不允许参与自己的课程");
            } else {
                if (isFree) {
                    H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), joincback);
                    loadingDialog.show();
                }
            }
        } else {
            // Without a session, login runs with a Token whose onComplete calls joinCourse again,
            // so a successful login retries the join.
            sso.login(getActivity(), new Token() {
            });
        }
    }

    protected HCallback.HCacheCallback joincback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            loadingDialog.dismiss();
            if (data != null) {
                processBuy(data);
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // The dialog is dismissed on every outcome; a failure without a cached body ends with
            // no message.
            loadingDialog.dismiss();
            if (cache != null) {
                processBuy(cache);
            }
        }

        //处理参与课程的结果
        private void processBuy(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                CourseDetailExtendActivity.RequestData request = gson.fromJson(data, CourseDetailExtendActivity.RequestData.class);
                // A zero code, or the server's already-joined message, both count as purchased and
                // are broadcast to other listeners; any other message is ignored.
                if (jsonObject.getInt("code") == 0) {
                    hasPurchased = true;
                    sendBroadCast();
                } else {
                    if (request.msg.equals("你已经参与过这门课程")){
                        hasPurchased = true;
                        sendBroadCast();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toastShort("请求失败");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and removed in onPause, so purchase results
        // broadcast while the fragment is paused are not seen.
        IntentFilter intentFilter = new IntentFilter("order_result_action");
        localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(buyReceiver);
    }

    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag only moves from false to true; a broadcast carrying false never clears an
            // existing purchase.
            if (!hasPurchased){
                hasPurchased = intent.getBooleanExtra("order_result",false);
            }

        }
    };

    private void sendBroadCast() {
        Intent intent = new Intent("order_result_action");
        intent.putExtra("order_result", hasPurchased);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Every method is implemented, yet the class is abstract and is used only as an anonymous
     * subclass in joinCourse; cancelling login does nothing.
     */
    public abstract class Token implements SSOListener {
        @Override
        public void onComplete(SSOHTTP data) {
            joinCourse();
        }

        @Override
        public void onCancel() {
        }

    }

}
