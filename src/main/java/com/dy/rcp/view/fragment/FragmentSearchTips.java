/*
 * Shows quick-search suggestions for the word typed on the search screen. The host calls
 * shoudleUpdateListView with each word; empty words and the word already shown are skipped, and
 * any other word is stored in a static key and fetched. The reply's entries become KeyWord items
 * in quickList, which the adapter renders, and a tapped item opens the course detail screen by id.
 * A failed fetch clears the stored key so the same word can be requested again.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.KeyWord;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.adapter.FragmentSearchTipsAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearchTips extends Fragment implements AdapterView.OnItemClickListener {
    private ViewGroup mContainer;
    /**
     * Static, so every instance shares it and getKey reads it without an instance; an empty string
     * means no word is stored.
     */
    public static String key = "";
    private String updateUrl;
    private ArrayList<KeyWord> quickList;
    private ListView pull2RefreshListView;
    private DisplayMetrics dm;
    private int screenWidth, screenHeight;
    private WindowManager wm;
    private FragmentSearchTipsAdapter fragmentSearchTipsAdapter;
    private InputMethodManager inputMethodManager;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dm = new DisplayMetrics();
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mContainer = (ViewGroup) inflater.inflate(R.layout.activity_searchtips_fragment, null);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        return mContainer;
    }

    public void initView() {
        pull2RefreshListView = (ListView) mContainer.findViewById(R.id.activity_searchtips_pull2listview);
        pull2RefreshListView.setOnItemClickListener(this);
        fragmentSearchTipsAdapter = new FragmentSearchTipsAdapter(getContext());
        fragmentSearchTipsAdapter.setScreenHeight(screenHeight);
        fragmentSearchTipsAdapter.setScreenWidth(screenWidth);
        quickList = new ArrayList<KeyWord>();
        fragmentSearchTipsAdapter.getList(quickList);
        pull2RefreshListView.setAdapter(fragmentSearchTipsAdapter);
    }

    /**
     * For example, with "math" stored, calling with "math" does nothing; calling with "" or null
     * does nothing; calling with "maths" stores it and fetches. A null argument is safe because
     * the first test's equals(null) is false.
     */
    public void shoudleUpdateListView(String key) {
        if (!FragmentSearchTips.key.equals("") && FragmentSearchTips.key.equals(key)) {

        } else if (key == null || key.equals("")) {

        } else {
            setKey(key);
            updateListView(key);
        }
    }

    public void setKey(String key) {
        FragmentSearchTips.key = key;
    }

    public static String getKey() {
        return FragmentSearchTips.key;
    }

    /**
     * The key is stored before the request goes out. onSuccess requires every entry of "data.c" to
     * carry "name", "id" and "t"; a missing field throws and ends the loop.
     */
    private void updateListView(final String key) {
        updateUrl = Config.quickSearch(key, 0);
        H.doGet(updateUrl, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                Log.e("updateListView == ", s + "**");
                try {
                    // Clearing happens before parsing, so a failure partway leaves the entries
                    // read so far, and the catch still redraws them.
                    quickList.clear();
                    JSONObject quickJson = new JSONObject(s);
                    JSONObject data = new JSONObject(quickJson.getJSONObject("data").toString());
                    JSONArray c = new JSONArray(data.getJSONArray("c").toString());
                    for (int i = 0; i < c.length(); i++) {
                        String key = (c.getJSONObject(i).getString("name"));
                        int id = (c.getJSONObject(i).getInt("id"));
                        String type = (c.getJSONObject(i).getString("t"));
                        KeyWord keyWord = new KeyWord(key, id, type);
                        quickList.add(keyWord);
                    }
                    if (quickList != null) {
                        fragmentSearchTipsAdapter.getList(quickList);
                    }
                    fragmentSearchTipsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    System.out.println("updateListView == "+ e.getStackTrace());
                    fragmentSearchTipsAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                System.out.println("updateListView error == "+ throwable.getStackTrace());
                // The key is cleared only if it is still the word this request was for, so a newer
                // word stored in the meantime is kept.
                if (key.equals(FragmentSearchTips.key)) {
                    setKey("");
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        if (quickList.get(position).getType().contains("10")) {
            Intent intent = new Intent();
            intent.putExtra("id", quickList.get(position).getId());
            intent.setClass(getActivity(), NewlyCourseDetailActivity.class);
            startActivity(intent);
        } else if (quickList.get(position).getType().contains("20")) {
            Intent qb_detail = new Intent();
            qb_detail.setClass(getActivity(), NewlyCourseDetailActivity.class);
            qb_detail.putExtra("id", quickList.get(position).getId());
            startActivity(qb_detail);
        }
    }

    /**
     * Same guard as on the history screen: skipped when the window's input mode is hidden or no
     * view has focus.
     */
    private void hideKeyboard() {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
