/*
 * Shows a course introduction as HTML in a WebView inside a fragment that must be hosted by
 * NewlyCourseDetailActivity. On creation it renders the activity's cached "detail" list if there
 * is one. Otherwise it shows a no-network view or calls loadData. loadData polls on a background
 * thread until the activity has a course bean, then requests the introduction and starts
 * OutTimeRunnable, which shows a placeholder if nothing has rendered within 10 seconds. HCall
 * parses both cached and network responses and renders them through addContent. The flags is_true
 * and out_time are cleared in onDestroy to end both background loops.
 */
package com.dy.rcp.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CourseIntroduce;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.CWebView;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.LoadingView;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewlyCourseDetail extends Fragment implements NewlyCourseDetailActivity.CZ,CWebView.OnScollFirst,View.OnClickListener {
    /**
     * True after the WebView last reported scroll status 0; the activity reads it through
     * getIsTouch.
     */
    public boolean isTop = true;
    /**
     * Keeps the polling loop in loadData running; onDestroy clears it so the thread returns.
     */
    boolean is_true = true;
    private NewlyCourseDetailActivity activity;
    int count = 0;
    ArrayList<String> paprResultList = new ArrayList<String>();
    private LinearLayout linear_layout;
    /**
     * Set once content has been rendered. When true, onError and OutTimeRunnable leave the screen
     * alone, and addContent clears the previous render first.
     */
    private boolean is_load_data;
    /**
     * Written by each polling thread when it starts and read by isOutTime to measure the 10 second
     * window.
     */
    private long start_time;
    /**
     * Loop flag for OutTimeRunnable; onDestroy clears it so a pending watchdog exits within about
     * 200 ms.
     */
    private boolean out_time = true;
    LoadingView loadingView;
    CWebView webView;
    private View no_ner;

    /**
     * 初始化fragment的view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail, null);
        // The WebView is created in code rather than from the layout, and it is attached to
        // linear_layout only by addContent.
        webView = new CWebView(getContext());
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setOnScollFirst(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        // The host must be NewlyCourseDetailActivity; any other host makes this cast throw
        // ClassCastException.
        activity = ((NewlyCourseDetailActivity) getContext());
        // initView must run before the visibility calls below, because it assigns no_ner and
        // loadingView.
        initView(view);

        // A null or empty cached list means nothing has been fetched yet, so the fragment fetches
        // it unless there is no network.
        if (activity.hashMap.get("detail") == null || activity.hashMap.get("detail").size() == 0) {
            if (!activity.isNetworkAvailable(getContext())) {
                no_ner.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            } else {
                no_ner.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadData();
            }
        } else {
            addContent(activity.hashMap.get("detail"));
            no_ner.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        is_true = false;
        out_time = false;
    }

    /**
     * Replaces everything in linear_layout, including the WebView, with a white "no content" view
     * and hides the spinner. Every failure path ends here.
     */
    private void setDefault() {
        loadingView.setVisibility(View.GONE);
        View view = View.inflate(getContext(), R.layout.activity_no_null, null);
        TextView tv_txt = (TextView) view.findViewById(R.id.tv_tx);
        tv_txt.setText("暂无相关内容");
        view.setBackgroundResource(R.color.white);
        linear_layout.removeAllViews();
        linear_layout.addView(view);
    }

    /**
     * Measures from start_time, not from the argument. Example: polling began at t and this check
     * runs at t+10200, so 10200 > 10000 and a fresh loadData is posted to the UI thread. Returning
     * true then makes the current polling thread exit.
     */
    private boolean isOutTime(long time) {
        if ((System.currentTimeMillis() - start_time) > 10000) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
            return true;
        }
        return false;
    }

    private void loadData() {
        // Without a network connection the retry view is shown instead, and tapping it calls
        // onClick.
        if (!activity.isNetworkAvailable(activity)) {
            no_ner.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            return;
        }
        no_ner.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset on every new polling thread, so each restart gets a full 10 second window,
                // which is about 50 sleeps of 200 ms.
                start_time = System.currentTimeMillis();
                // Waits until the activity supplies a course bean or the fragment is destroyed.
                while (is_true && activity.getCourseNewlyBean() == null) {
                    try {
                        Thread.sleep(200);
                        boolean isOutime = isOutTime(System.currentTimeMillis());
                        if (isOutime) {
                            // isOutTime has already scheduled a new loadData
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The fragment was destroyed, so nothing is requested.
                if (!is_true) {
                    return;
                } else if (activity.getCourseNewlyBean() == null) {
                    loadData();//递归
                } else {
                    // The URL is the introduction endpoint followed by the course id and then the
                    // SSO token. HCall may receive a cached body through onCache as well as the
                    // network body through onSuccess.
                    H.doGet(Config.getCourseIntroduceURL() + activity.getCourseNewlyBean().getId() + "&token=" + Dysso.getToken(), new HCall());
                    String url = Config.getCourseIntroduceURL() + activity.getCourseNewlyBean().getId() + "&token=" + Dysso.getToken();
                    // Starts a watchdog that reports a timeout if neither callback renders content
                    // within 10 seconds.
                    OutTimeRunnable outTimeRunnable = new OutTimeRunnable();
                    new Thread(outTimeRunnable).start();
                }
            }
        }).start();
    }


    /**
     * Both onCache and onSuccess pass their body to dealData, so cached content can appear first
     * and be replaced when the network reply arrives.
     */
    class HCall extends HCallback.HCacheCallback {

        @Override
        public void onCache(CBase base, HResp res, String cache) throws Exception {
            super.onCache(base, res, cache);
            dealData(cache);
        }

        @Override
        public void onError(CBase cBase, String message, Throwable throwable) throws Exception {
            // A network error shows the placeholder only if nothing has rendered yet, so content
            // rendered from the cache stays on screen.
            if (!is_load_data) {
                setDefault();
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            // A null body is ignored and the current view is left as it is.
            if (data == null) {
                return;
            }
            dealData(data);
        }

        /**
         * Expects JSON of the form {code, data:[...]}. Code 0 has data parsed by Gson into a list
         * of CourseIntroduce. Any other code, or any parse error, leaves resultList null and leads
         * to setDefault.
         */
        public void dealData(String data) {
            Gson gson = new Gson();
            ArrayList<CourseIntroduce> resultList = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    String courseIntroData = jsonObject.get("data").toString();
                    resultList = gson.fromJson(courseIntroData,
                            new TypeToken<ArrayList<CourseIntroduce>>() {
                            }.getType());
                } else {
                    setDefault();
                }
            } catch (JSONException e) {
                setDefault();
                LogUtil.e("解析服务端返回来的课程简介数据失败", "解析服务端返回来的课程简介数据失败");
            } catch (Exception e) {
                setDefault();
                LogUtil.e("解析服务端返回来的课程简介数据失败", "解析服务端返回来的课程简介数据失败");
            }

            // A non-null but empty list, for example data "[]", clears linear_layout and hides the
            // spinner, but addContent then adds nothing, so the area stays blank.
            if (resultList != null) {
                is_load_data = true;
                linear_layout.removeAllViews();
                addContent(resultList);
                loadingView.setVisibility(View.GONE);
            } else {
                setDefault();
            }

        }


    }


    private void initView(View view) {
        no_ner = view.findViewById(R.id.no_intent);
        // no_ner is the retry view, and its clicks go to onClick.
        no_ner.setOnClickListener(this);
        no_ner.setBackgroundColor(Color.WHITE);
        linear_layout = (LinearLayout) view.findViewById(R.id.detail_linear);
        loadingView = (LoadingView) view.findViewById(R.id.login_l);
    }


    @Override
    public boolean getIsTouch() {
        return isTop;
    }

    @Override
    public void setListTouch(boolean touch) {
        // Calls made before onCreateView has created the WebView are ignored.
        if (webView != null) {
            webView.isTouch = touch;
        }

    }

    @Override
    public void serLoad() {

    }

    @Override
    public void onScoll(int status) {
        Log.i("gggg", "" + status);
        // Status 0 sets isTop. While the activity is also at its top, the WebView's move
        // coordinates are handed to the activity. Any other status clears isTop.
        if (status == 0) {
            isTop = true;
            if (activity.isTop) {
                activity.setDownXY(webView.getMoveX(), webView.getMoveY());
            }

        } else {
            isTop = false;
        }


    }

    @Override
    public void onScoollBotton() {

    }

    @Override
    public void onClick(View view) {
        // Retry works only when a network connection is available. It fetches again if no cached
        // detail exists, and otherwise re-renders the cache.
        if (view.getId() == R.id.no_intent) {
            if (activity.isNetworkAvailable(getContext())) {
                if (activity.hashMap.get("detail") == null ||
                        activity.hashMap.get("detail").size() == 0) {
                    loadData();
                } else {
                    addContent(activity.hashMap.get("detail"));
                }
            }
        }
    }

    /**
     * Uses its own local start time and checks every 200 ms. After 10 seconds it acts only if
     * nothing has rendered: it shows the retry view when offline, or the placeholder otherwise, on
     * the UI thread. Then it stops.
     */
    class OutTimeRunnable implements Runnable {
        @Override
        public void run() {
            long start_time = System.currentTimeMillis();
            while (out_time) {
                if ((System.currentTimeMillis() - start_time) > 10000) {
                    if (!is_load_data) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isNetworkAvailable(getContext())) {
                                    no_ner.setVisibility(View.VISIBLE);
                                } else {
                                    setDefault();
                                }
                            }
                        });
                    }
                    break;
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * 加载课程简介
     **/
    private void addContent(ArrayList<CourseIntroduce> resultList) {
        // Concatenates each item's name followed by its content as raw HTML. Example: items (A,
        // "<p>x</p>") and (B, "<p>y</p>") give "A<p>x</p>B<p>y</p>". A null or empty list changes
        // nothing.
        StringBuffer html = new StringBuffer();
        if (resultList != null && resultList.size() > 0) {

            // Clearing the previous render first matters because a View can have only one parent.
            // Adding the WebView a second time while it is still attached would throw
            // IllegalStateException.
            if (is_load_data) {
                linear_layout.removeAllViews();
                count = 0;
                paprResultList.clear();
            }
            is_load_data = true;
            for (int i = 0; i < resultList.size(); i++) {
                html.append(resultList.get(i).getName());
                html.append(resultList.get(i).getContent());
            }
            webView.loadData(html.toString(), "text/html; charset=UTF-8", null);
            linear_layout.addView(webView);
        }


    }



}
