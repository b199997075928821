/*
 * Fetches the user's learning timeline for one course, whose id comes from the Intent, and lists
 * its entries with TimeLineAdapter. A frame animation runs while the request is pending. Both
 * cached and fresh responses go through doCallBreakResult, which checks the response code and
 * hands the data string to initData for Gson parsing. An error with no cached body shows the
 * no-internet view, and tapping that view restarts the animation and repeats the request. A tip is
 * shown when the parsed list is empty or null.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.TimeLineBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.TimeLineAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LearnTimeLineActivity extends BaseActivity {
    private ListView listViewTimeline;

    private ImageView animationLoading;
    private AnimationDrawable animationDrawable;
    private TextView titleText;
    private ImageButton returnBtn;
    private Context context;
    private int courseId;
    private TextView tip;
    private View noInternetView;
    private TimeLineBean learnTraceBean;
    private ArrayList<TimeLineBean.TimeLine> timeLineList;
    private View searchImgL;
    private static Logger L = LoggerFactory
            .getLogger(LearnTimeLineActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate. The custom title feature must be requested
        // before setContentView, and its layout is applied with setFeatureInt after it.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_learn_time_line);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        context = LearnTimeLineActivity.this;
        // Throws if the Intent has no extras; a missing "courseId" becomes 0.
        courseId = getIntent().getExtras().getInt("courseId");
        initTitle();
        initView();
        loadTimeLineData();

    }

    private void initTitle() {
        // 初始化标题栏
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("时间轴");
        returnBtn = (ImageButton) findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        searchImgL = findViewById(R.id.courseList_search);
        searchImgL.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        animationLoading = (ImageView) findViewById(R.id.loading_animation);
        // The loading image's drawable must be an AnimationDrawable or this cast throws.
        animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        animationDrawable.start();
        listViewTimeline = (ListView) findViewById(R.id.listView_timeline);
        tip = (TextView) findViewById(R.id.time_line_tip);
        tip.setText("暂无你对该课程的学习记录");
        noInternetView = findViewById(R.id.fragment_course_main_no_internet);
        // Retry path: restores the loading state, then sends the same request again through cback.
        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadTimeLineData();
            }
        });
    }

    /**
     * Callback shared by every request from this screen. onSuccess ignores a null body, while
     * onCache passes its string on unchecked.
     */
    protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            if (data != null) {
                doCallBreakResult(data);
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            doCallBreakResult(cache);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            // When a cached body exists, the error changes nothing on screen; only a request with
            // no cache shows the failure view and toast.
            if (cache == null) {
                showFailResult();
            }
        }
    };

    private void loadTimeLineData() {
        // The course id is appended directly to the configured base URL, followed by the SSO token
        // as a further query parameter. For course 12 the URL ends "12&token=" plus the token. The
        // log line below omits the token.
        String url = Config.getTimeLineURL() + courseId + "&token=" + Dysso.getToken();
        H.doGet(url, cback);
        L.info(Config.getTimeLineURL() + courseId);
    }

    private void showLoading() {
        animationDrawable.start();
        animationLoading.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
    }

    private void showFailResult() {
        animationDrawable.stop();
        animationLoading.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        Toast.makeText(this, "请求失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
    }

    private void showSuccessResult() {
        animationDrawable.stop();
        animationLoading.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
    }

    private void doCallBreakResult(String t) {
        try {
            JSONObject jsonobject;
            jsonobject = new JSONObject(t);
            // Example: {"code":0,"data":"..."} sends the data string to initData. Any other code
            // shows the response's "msg" as a toast. A JSON error is only printed.
            int code = jsonobject.getInt("code");
            if (code == 0) {
                String data = jsonobject.getString("data");
                initData(data);
            } else {
                ToastUtil.toastShort(jsonobject.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every outcome, including a nonzero code or a parse failure, so the animation
        // always stops and the no-internet view is hidden.
        showSuccessResult();
    }

    private void initData(String data) {
        if (data != null) {
            try {
                Gson gson = new Gson();
                // If parsing fails, learnTraceBean keeps the value from any earlier successful
                // load and that older list is shown again.
                learnTraceBean = gson.fromJson(data, TimeLineBean.class);
            } catch (Exception e) {
                L.warn("解析jsons数据失败", e.toString());
            }
        }
        // Starts from an empty list, but getList() may replace it with null. The check below
        // treats null like empty and shows the tip.
        timeLineList = new ArrayList<TimeLineBean.TimeLine>();
        if (learnTraceBean != null) {
            timeLineList = learnTraceBean.getList();
        }
        listViewTimeline.setAdapter(new TimeLineAdapter(context, timeLineList));
        if (timeLineList != null && timeLineList.size() > 0) {
            tip.setVisibility(View.GONE);
        } else {
            tip.setVisibility(View.VISIBLE);
        }
        // Stops the animation here as well, since initData can finish before doCallBreakResult
        // calls showSuccessResult.
        animationDrawable.stop();
        animationLoading.setVisibility(View.GONE);
    }

}
