/*
 * Runs the history half of the search screen: a list of past search words fetched from the server,
 * and a flow of up to twenty hot-search chips. Each request is answered from cache first and then
 * from the network. onCreateView builds the views and asks for hot searches, while onResume and
 * shouldUpdateHistory ask for history. Clearing history posts to the server and then refetches the
 * list. Both requests share hasReadCache, so once either has shown cached data, a later network
 * error raises only a toast instead of the no-internet view with its reload hook.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.NewSearchDetailActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.SearchHotFlowLayout;
import com.dy.rcp.view.adapter.FragmentSearchHistoryAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearchHistory extends Fragment implements AdapterView.OnItemClickListener {
    private ViewGroup mContainer;
    private Button cleanHistoryButton;
    /**
     * pageNo stays 1 throughout, so each history reply replaces historyTitle rather than appending
     * to it; pageSize is the count passed into the history URL.
     */
    private int uId, pageNo = 1, pageSize = 10;
    private SearchHotFlowLayout searchHotFlowLayout;
    private FragmentSearchHistoryAdapter fragmentSearchHistoryAdapter;
    private Pull2RefreshListView historyListView;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingImage;
    private ArrayList<String> hotSearchList;
    private View noInternetView;
    private ArrayList<String> historyTitle;
    /**
     * hasReadCache is set by either request's cache callback and never reset, so after cached data
     * has shown once, errors from both requests fall back to a toast alone.
     */
    private boolean isHistoryOk = false, isHotOk = false, hasReadCache = false;
    private DisplayMetrics dm;
    private WindowManager wm;
    private int screenWidth, screenHeight;
    private TextView flowTextView;
    private LinearLayout.LayoutParams pull2LinearParams;
    private LinearLayout pull2Linear;
    private InputMethodManager inputMethodManager;
    /**
     * Y coordinate of the last ACTION_DOWN on the root view, compared with the ACTION_UP position
     * to detect a downward swipe.
     */
    private float y;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dm = new DisplayMetrics();
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        uId = Dysso.getUid();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mContainer = (ViewGroup) inflater.inflate(R.layout.activity_searchhistory_fragment, null);
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN claims the gesture so that its ACTION_UP reaches
                // this listener; every other action returns false and passes on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    y = event.getY();
                } else {
                    // a downward swipe of more than a tenth of the screen hides the keyboard
                    if (event.getAction() == MotionEvent.ACTION_UP && (event.getY() - y) > screenHeight / 10) {
                        hideKeyboard();
                    }
                    return false;
                }
                return true;
            }
        });
        // initView must run before getHotSearch, because the hot-search callbacks write into the
        // flow layout and the no-internet view that it looks up.
        initView();
        getHotSearch();

        return mContainer;
    }

    private void initView() {
        cleanHistoryButton = (Button) mContainer.findViewById(R.id.activity_searchhistory_cleanhistory_button);
        historyListView = (Pull2RefreshListView) mContainer.findViewById(R.id.activity_searchhistory_pull2list);
        noInternetView = mContainer.findViewById(R.id.activity_new_search_list_hasinternet);
        pull2Linear = (LinearLayout) mContainer.findViewById(R.id.activity_searchhistory_pull2_linear);
        searchHotFlowLayout = (SearchHotFlowLayout) mContainer.findViewById(R.id.activity_searchhistory_flowlayout);
        loadingImage = (ImageView) mContainer.findViewById(R.id.activity_new_search_anim_loading);
        // The loading image's drawable must be an AnimationDrawable; getHistory starts it, and
        // each history reply or error stops it.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        historyListView.setOnItemClickListener(this);
        historyTitle = new ArrayList<>();
        fragmentSearchHistoryAdapter = new FragmentSearchHistoryAdapter(getContext());
        // The adapter is handed the list that later replies refill; each reply hands it over again
        // before notifying.
        fragmentSearchHistoryAdapter.getList(historyTitle);
        fragmentSearchHistoryAdapter.setScreenHeight(screenHeight);
        fragmentSearchHistoryAdapter.setScreenWidth(screenWidth);
        historyListView.setAdapter(fragmentSearchHistoryAdapter);
        cleanHistoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cleanHistory();
            }
        });
    }

    /**
     * Hides the no-internet view, starts the loading animation and issues a GET. A cached body, if
     * any, goes through dealData first and the network body follows, so the list can redraw twice.
     */
    private void getHistory() {
        noInternetView.setVisibility(View.GONE);
        String url = Config.getSearchHistory(pageSize);
        loadingImage.setVisibility(View.VISIBLE);
        loadingAnimation.start();
        H.doGet(url, new HCallback.HCacheCallback() {
            @Override
            public void onCache(CBase c, HResp res) throws Exception {
                String data = c.readCahce(res);
                // A null from readCahce means nothing is cached, so only the network reply fills
                // the list and hasReadCache keeps its earlier value.
                if (data != null) {
                    hasReadCache = true;
                    dealData(data);
                }
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                dealData(s);
            }

            // Expects a "data" array of objects; only entries that carry a "word" are added, and
            // the others are skipped silently.
            private void dealData(String s) {
                JSONObject historyJson = null;
                JSONArray dataJson;
                loadingAnimation.stop();
                loadingImage.setVisibility(View.GONE);
                try {
                    historyJson = new JSONObject(s);
                    dataJson = new JSONArray(historyJson.get("data").toString());
                    if (pageNo == 1) {
                        historyTitle.clear();
                    }
                    if (dataJson.length() > 0) {
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject data = dataJson.getJSONObject(i);
                            if (data.has("word")) {
                                historyTitle.add(data.get("word").toString());
                            }
                        }
                        if (historyTitle != null) {
                            fragmentSearchHistoryAdapter.getList(historyTitle);
                            // The list area gets one eighteenth of the screen height per row,
                            // capped at eight rows. On an 1800 px screen, 5 words give 5*1800/18 =
                            // 500 px and 12 words give 8*1800/18 = 800 px.
                            if (historyTitle.size() >= 8) {
                                pull2LinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight * 8 / 18);
                                pull2Linear.setLayoutParams(pull2LinearParams);
                            } else if (historyTitle.size() < 8) {
                                pull2LinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, historyTitle.size() * screenHeight / 18);
                                pull2Linear.setLayoutParams(pull2LinearParams);
                            }
                        }
                        fragmentSearchHistoryAdapter.notifyDataSetChanged();
                    } else if (dataJson.length() == 0) {
                        historyTitle.clear();
                        fragmentSearchHistoryAdapter.getList(historyTitle);
                        fragmentSearchHistoryAdapter.notifyDataSetChanged();
                        pull2LinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        pull2Linear.setLayoutParams(pull2LinearParams);
                    }
                } catch (JSONException e) {
                    e.getStackTrace();
                    historyTitle.clear();
                    if (isHistoryOk && isHotOk) {

                    }
                    fragmentSearchHistoryAdapter.getList(historyTitle);
                    fragmentSearchHistoryAdapter.notifyDataSetChanged();
                    pull2LinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    pull2Linear.setLayoutParams(pull2LinearParams);
                }
            }

            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                System.out.println("search history error"+ throwable.getStackTrace());
                loadingAnimation.stop();
                loadingImage.setVisibility(View.GONE);
                if (hasReadCache) {
                    if (!InternetUtil.hasInternet(getActivity())) {
                        ToastUtil.toastShort("当前网络不可用，请检查");
                    }
                } else {
                    noInternetView.setVisibility(View.VISIBLE);
                    // On reload, both requests are retried because either may have been the one
                    // that failed; without a connection, only a toast appears.
                    NetTools.createInstance().onReload(new NetRecoverListener() {
                        public void onReload() {
                            if (InternetUtil.hasInternet(getActivity())) {
                                getHotSearch();
                                getHistory();
                            } else {
                                ToastUtil.toastShort("当前网络不可用，请检查");
                            }
                        }
                    }, noInternetView);
                }
            }

        });
    }

    /**
     * Fetches hot keywords without the loading animation, reading them from "data.hots[].kw" in
     * the same cache-then-network order as the history request.
     */
    private void getHotSearch() {
        noInternetView.setVisibility(View.GONE);
        String url = Config.getHotSearch();
        H.doGet(url, new HCallback.HCacheCallback() {
            @Override
            public void onCache(CBase c, HResp res) throws Exception {
                String data = c.readCahce(res);
                if (data != null) {
                    hasReadCache = true;
                    dealData(data);
                }
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                dealData(s);
            }

            private void dealData(String s) {
                // A fresh list is built for each reply, so a parse failure partway keeps the
                // keywords read before it, and those still become chips.
                hotSearchList = new ArrayList<>();
                try {
                    JSONObject hotSearchJson = new JSONObject(s);
                    JSONObject data = new JSONObject(hotSearchJson.getJSONObject("data").toString());
                    JSONArray hots = new JSONArray(data.getJSONArray("hots").toString());
                    if (hots != null && hots.length() > 0) {
                        for (int i = 0; i < hots.length(); i++) {
                            String key = (hots.getJSONObject(i).getString("kw"));
                            hotSearchList.add(key);
                        }
                    }
                } catch (JSONException e) {
                    e.getStackTrace();
                }
                // A screen left before the reply came has nowhere to show the chips.
                if (!isAdded()) {
                    return;
                }
                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                // The chips of an earlier reply (the cache's, or before a reload) give way to these.
                searchHotFlowLayout.removeAllViews();
                // At most twenty chips are shown; for example, 25 keywords give 20 chips and the
                // last 5 are dropped.
                for (int i = 0; i < hotSearchList.size() && i < 20; i++) {
                    flowTextView = (TextView) mInflater.inflate(R.layout.activity_search_hot_item, searchHotFlowLayout, false);
                    flowTextView.setText(hotSearchList.get(i));
                    flowTextView.setTextColor(getResources().getColor(R.color.search_hot_text));
                    // Each chip's listener is built from that chip's own text, so taps act on the
                    // keyword shown.
                    flowTextView.setOnClickListener(new FlowTextViewListener(flowTextView.getText().toString(), getContext()));
                    searchHotFlowLayout.addView(flowTextView);
                }
            }

            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                System.out.println("getHotSearch error == "+ throwable.getStackTrace());
                if (hasReadCache) {
                    if (!InternetUtil.hasInternet(getActivity())) {
                        ToastUtil.toastShort("当前网络不可用，请检查");
                    }
                } else {
                    noInternetView.setVisibility(View.VISIBLE);
                    NetTools.createInstance().onReload(new NetRecoverListener() {
                        public void onReload() {
                            if (InternetUtil.hasInternet(getActivity())) {
                                getHotSearch();
                                getHistory();
                            } else {
                                ToastUtil.toastShort("当前网络不可用，请检查");
                            }
                        }
                    }, noInternetView);
                }
            }
        });
    }

    /**
     * Posts with no parameters. On success it refetches history so the list redraws from the
     * server's state; on failure it shows a toast and leaves the list as it was.
     */
    private void cleanHistory() {
        String url = Config.cleanSearchHistory();
        H.doPost(url, null, null, null, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                getHistory();
            }

            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                System.out.println("cleanHistory error == "+ throwable.getStackTrace());
                Toast.makeText(getActivity(), "清除历史记录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Public entry for the host to refresh the history list.
     */
    public void shouldUpdateHistory() {
        getHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped row opens the detail search only when the device reports a connection;
        // otherwise a toast appears and nothing opens.
        if (InternetUtil.hasInternet(getActivity())) {
            Bundle bundle = new Bundle();
            // The list position runs one ahead of historyTitle, so a tap at position 3 searches
            // historyTitle.get(2).
            bundle.putString("key", historyTitle.get(position - 1));
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewSearchDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtil.toastShort("当前网络不可用，请检查");
        }
    }

    /**
     * History is refetched on every resume, which also covers the first display, since
     * onCreateView itself only requests hot searches.
     */
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getHistory();
        }
    }

    /**
     * Does nothing when the window's soft input mode is the hidden state, or when no view has
     * focus, because the window token is taken from the focused view.
     */
    private void hideKeyboard() {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
