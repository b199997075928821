/*
 * Lists the course's comments (topic COMMENT), ten per page, in a ClistView below a header view.
 * On creation it resets the page and adapter, then calls loadData. loadData waits on a background
 * thread until the activity reports its detail loaded or the fragment pauses, then calls load.
 * getUrl builds the request URL and advances page as a side effect. HAccessCall parses the cached
 * and network replies into CommentNewlyBean lists and hands each to setAdapter, while onError
 * rolls the page counter back. onResume and onPause toggle is_true.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.imsa.view.PullToRefreshProLayout;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CommentNewlyBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.ClistView;
import com.dy.rcp.view.adapter.NewlyCourseAccessAdapter;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNewlycourseAccess extends Fragment implements NewlyCourseDetailActivity.CZ, ClistView.OnScollFirst, PullToRefreshProLayout.OnLoadListener{
    boolean isTop = true;
    private boolean is_true = true;
    NewlyCourseDetailActivity activity;
    ClistView listView;
    /**
     * Next page to request. getUrl uses it and then increments it, and onError decrements it.
     */
    int page = 1;
    private NewlyCourseAccessAdapter adapter;
    /**
     * Number of comments in the last cached reply, or -1 when that list was empty. Only onCache
     * sets it.
     */
    private int cacheCount = -1;
    private View head_view;
    private boolean is_more = true;
    private int status;
    private PullToRefreshProLayout list_layout;
    List<CommentNewlyBean> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_access, null);
        activity = (NewlyCourseDetailActivity) getContext();
        initView(view);
        list = new ArrayList<>();
        // Resetting the adapter and page makes a recreated view start again at page 1 with a fresh
        // adapter bound to the new list view.
        adapter = null;
        page = 1;
        loadData();
        return view;
    }

    public void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 200 ms until the activity has loaded its course detail, or until
                // onPause clears is_true.
                while (is_true && !activity.is_load_detail) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // load runs whichever way the loop ended, including after a pause.
                load();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        is_true =true;

    }

    @Override
    public void onPause() {
        super.onPause();
        is_true = false;
    }

    private void load() {

        String url = getUrl();
        Log.i("url_url",""+url);
        H.doGet(getContext(), url, new HAccessCall());
    }

    private void initView(View v) {
        listView = (ClistView) v.findViewById(R.id.course_listview);
        listView.setOnScollFirst(this);
        list_layout = (PullToRefreshProLayout) v.findViewById(R.id.list_layout);
        list_layout.setLoading(true);
        list_layout.setRefreshing(false);
        list_layout.setOnLoadListener(this);
        head_view = View.inflate(getContext(), R.layout.newly_course_evaluation_head, null);
        listView.addHeaderView(head_view);
    }


    class HAccessCall extends HCallback.HCacheCallback {

        /**
         * Expects JSON of the form {code, data:{list:[...]}}. Each element is re-serialised and
         * parsed by Gson, and a JSONException propagates out of the callback.
         */
        @Override
        public void onCache(CBase base, HResp res, String cache) throws Exception {
            super.onCache(base, res, cache);
            JSONObject obj = new JSONObject(cache);
            int code = obj.getInt("code");
            List<CommentNewlyBean> list = new ArrayList<CommentNewlyBean>();
            if (code == 0) {
                Gson gson = new Gson();
                JSONArray arr = obj.getJSONObject("data").getJSONArray("list");
                if (arr.length() > 0 && arr != null) {
                    cacheCount = arr.length();
                } else {
                    cacheCount = -1;
                }
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jobj = (JSONObject) arr.get(i);
                    CommentNewlyBean bean = gson.fromJson(jobj.toString(), new TypeToken<CommentNewlyBean>() {
                    }.getType());

                    list.add(bean);
                }
                if (list != null || list.size() != 0) {
                    setAdapter(list);
                }
            } else {
                ToastUtil.toastShort("获取数据失败");
            }
        }

        @Override
        public void onError(CBase cBase, String message, Throwable throwable) throws Exception {
            ToastUtil.toastShort("获取数据失败");
            // Undoes getUrl's increment so the next request asks for the same page again. Example:
            // page 1 is requested, page becomes 2, the request fails, and page is back to 1.
            page--;
        }

        /**
         * Parses the same way as onCache but leaves cacheCount untouched. Its list also goes to
         * setAdapter, so a cached page is followed by an upData call with the network page.
         */
        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            JSONObject obj = new JSONObject(data);
            int code = obj.getInt("code");
            List<CommentNewlyBean> list = new ArrayList<CommentNewlyBean>();
            if (code == 0) {
                Gson gson = new Gson();
                JSONArray arr = obj.getJSONObject("data").getJSONArray("list");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jobj = (JSONObject) arr.get(i);
                    CommentNewlyBean bean = gson.fromJson(jobj.toString(), new TypeToken<CommentNewlyBean>() {
                    }.getType());

                    list.add(bean);
                }
                if (list != null || list.size() != 0) {
                    setAdapter(list);
                }
            } else {
                ToastUtil.toastShort("获取数据失败");
            }
            Log.i("arrlog", list.toString());
        }
    }

    @Override
    public boolean getIsTouch() {
        return isTop;
    }

    @Override
    public void setListTouch(boolean touch) {
        // Forwards the activity's touch decision to the list view.
        listView.isTouch = touch;
    }

    @Override
    public void serLoad() {

    }

    @Override
    public void onScoll(int status) {
        // Status 0 sets isTop and, while the activity is also at its top, passes the list view's
        // move coordinates to the activity. Any other status clears isTop.
        if (status == 0) {
            isTop = true;
            if (activity.isTop) {
                activity.setDownXY(listView.getMoveX(), listView.getMoveY());
            }

        } else {
            isTop = false;
        }
    }

    /**
     * The token is added only while the SSO session is valid, and is otherwise empty. Each call
     * consumes a page, so calling it twice skips one. Example: with page 3 the URL ends in
     * pageNo=3 and page becomes 4.
     */
    public String getUrl() {
        String token = "";
        Dysso dysso = Dysso.createInstance(getContext());
        if (dysso.isSessionValid()) {
            token = Dysso.getToken();
        }
        String url = Config.getDMSSrvAddr() + "listTopic?pageSize=10&searchKey=" + activity.getCourseNewlyBean().getId() + "&token=" + token + "&topic=COMMENT&type=LIST&pageNo=" + page;
        page++;
        return url;
    }

    /**
     * Waits 3 seconds on a background thread and then disables further load-more. It does not
     * request another page.
     */
    @Override
    public void onLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                list_layout.setLoadEnable(false);
            }
        }).start();


    }

    /**
     * The first call builds the adapter around the given list and keeps that list in this.list.
     * Later calls hand the new list to upData.
     */
    public void setAdapter(List<CommentNewlyBean> list) {

        if (adapter == null) {
            adapter = new NewlyCourseAccessAdapter(list, getContext());
            listView.setAdapter(adapter);
            this.list = list;
        } else {
            adapter.upData(list);
        }


    }


}
