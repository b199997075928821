/*
 * Shows all courses as a list of sections, each a top title with its subjects' names and pictures.
 * initView wires the views, shows the loading animation and starts a GET of
 * Config.getAllCourseURL(). The HTTP cache callback then either parses the JSON into titleList and
 * contentList and hands them to AllCourseListViewAdapter, or shows the no-internet view. A
 * NetTools reload listener on that view retries the request once the network is back. The back
 * image closes the screen, and the search image or its layout opens SearchActivity.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.Content;
import com.dy.rcp.bean.CourseBean;
import com.dy.rcp.bean.Subjects;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AllCourseListViewAdapter;
import com.dy.rcp.view.fragment.FragmentMainAty;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllCourseActivity extends BaseActivity implements OnClickListener {

    protected static final Logger LOGGER = LoggerFactory.getLogger(FragmentMainAty.class);
    private ListView listView;
    /**
     * Section titles, index-aligned with contentList: entry i of both lists comes from the same
     * course content entry.
     */
    private ArrayList<String> titleList = new ArrayList<String>();
    /**
     * One list per section, where each map holds the "name" and "pic" of one subject. Both lists
     * are replaced, not cleared, on every load.
     */
    private ArrayList<ArrayList<Map<String, String>>> contentList = new ArrayList<ArrayList<Map<String, String>>>();
    private AllCourseListViewAdapter allCourseListViewAdapter;
    private TextView tittleBarText;
    private ImageView backImageView;
    private ImageView searchImg;
    private ImageView animationLoading;
    private AnimationDrawable animationDrawable;
    private View noInternetView;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        // The custom title feature must be requested before setContentView, and its layout set
        // after it.
        this.setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.all_course_activity);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
        initView();
        setListener();
    }

    private void setListener() {
        backImageView.setOnClickListener(this);
    }

    private void initView() {
        animationLoading = (ImageView) this.findViewById(R.id.loading_animation);
        animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        noInternetView = this.findViewById(R.id.fragment_course_main_no_internet);
        listView = (ListView) this.findViewById(R.id.all_course_activity_listView);
        tittleBarText = (TextView) this.findViewById(R.id.tittleBarText);
        tittleBarText.setText("全部课程");
        backImageView = (ImageView) this.findViewById(R.id.backImg);
        backImageView.setVisibility(View.VISIBLE);
        loadingDialog = new LoadingDialog(AllCourseActivity.this, "数据加载中，请稍等...");

        allCourseListViewAdapter = new AllCourseListViewAdapter(this);

        searchImg = (ImageView) findViewById(R.id.searchImg);
        searchImg.setVisibility(View.VISIBLE);
        findViewById(R.id.searchImg_layout).setOnClickListener(new Searchclicnlistener());
        searchImg.setOnClickListener(new Searchclicnlistener());
        // The loading animation is shown before the first request, so the list stays hidden until
        // a callback calls showLoading(false).
        showLoading(true);
        getAllCourseFromHttp();
        NetTools.createInstance().onReload(new NetRecoverListener() {
            @Override
            public void onReload() {
                // On reload the request is repeated only when InternetUtil reports a connection;
                // otherwise only a toast is shown and the no-internet view stays.
                if (InternetUtil.hasInternet()) {
                    showLoading(true);
                    getAllCourseFromHttp();
                } else {
                    ToastUtil.toastShort("当前网络不可用，请检查");
                }
            }
        }, noInternetView);
    }

    private void showLoading(boolean isShow) {
        // Both branches hide the no-internet view, so an error view shown earlier disappears on a
        // retry or on a loaded result. The animation and the list are shown in turn, never
        // together.
        noInternetView.setVisibility(View.GONE);
        if (isShow) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            listView.setVisibility(View.GONE);
        } else {
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onCache may deliver stored data and onSuccess the network result, so the list can be filled
     * twice; each call rebuilds it from scratch.
     */
    protected HCallback.HCacheCallback allCourseCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase CBase, String data, Throwable e)
                throws Exception {// 本地数据
            // The error view appears only when the error comes with no local data. If data is
            // non-empty, this branch does nothing and the screen stays as it is.
            if (data == null || data.equals("")) {
                showLoading(false);
                noInternetView.setVisibility(View.VISIBLE);
                Toast.makeText(AllCourseActivity.this, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCache(CBase CBase,
                            HResp Resp, String data) throws Exception {
            loadDataAndSetAdapter(data);
            showLoading(false);
        }

        @Override
        public void onSuccess(CBase CBase, HResp Resp,
                              String data) throws Exception {
            LOGGER.debug("allCourseCallBack onSuccess");
            LOGGER.debug("all course data : {}", data);
            // A null body is ignored and leaves the loading animation running.
            if (data != null) {
                loadDataAndSetAdapter(data);
                showLoading(false);
            }
        }
    };

    public void getAllCourseFromHttp() {
        String url = Config.getAllCourseURL();
        H.doGet(url, allCourseCallBack);
    }

    /**
     * 加载数据,设置适配器
     *
     * @param data
     */
    private void loadDataAndSetAdapter(String data) {
        titleList = new ArrayList<String>();
        contentList = new ArrayList<ArrayList<Map<String, String>>>();
        Gson gson = new Gson();
        Log.i("AAAAA", data);
        // The JSON must parse into a CourseBean whose content and subjects arrays are non-null.
        // For example, two content entries with 3 and 1 subjects give a titleList of size 2, and a
        // contentList holding lists of 3 and 1 maps.
        CourseBean courseBean = gson.fromJson(data, CourseBean.class);
        Content[] content = courseBean.getContent();
        for (int i = 0; i < content.length; i++) {
            titleList.add(content[i].getTop_title());
            Subjects[] subjects = content[i].getSubjects();
            ArrayList<Map<String, String>> conList = new ArrayList<Map<String, String>>();
            for (int j = 0; j < subjects.length; j++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", subjects[j].getName());
                map.put("pic", subjects[j].getPic());
                conList.add(map);
            }
            contentList.add(conList);
        }

        allCourseListViewAdapter.refreshData(titleList, contentList);
        listView.setAdapter(allCourseListViewAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backImg) {
            finish();
        }

    }

    /**
     * Set on both the search image and its surrounding layout, so a tap on either opens
     * SearchActivity.
     */
    class Searchclicnlistener implements OnClickListener {

        @Override
        public void onClick(View v) {

            Intent in = new Intent(AllCourseActivity.this, SearchActivity.class);
            startActivity(in);
        }
    }

}
