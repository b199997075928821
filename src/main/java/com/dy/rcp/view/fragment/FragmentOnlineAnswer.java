/*
 * Online Q&A screen built on FragmentTeacherBase. findView binds the list and title bar, setLayout
 * supplies the layout, and initData sets the title, adapter and listeners. Tapping a row pushes a
 * new FragmentServerObject.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.view.TitleBarCustom;
import com.dy.rcp.view.adapter.OnlineAnswerAdapter;
import com.dy.rcpsdk.R;

/**
 * 在线答疑
 */

public class FragmentOnlineAnswer extends FragmentTeacherBase {

    private OnlineAnswerAdapter adapter;
    private Pull2RefreshListView lv_list;
    private TitleBarCustom titleBarCustom;


    @Override
    protected void findView() {
        // initData relies on these views, so findView must run before it.
        lv_list = (Pull2RefreshListView) findViewByID(R.id.lv_list);
        titleBarCustom = (TitleBarCustom) findViewByID(R.id.titlebar);
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_online_answer;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The adapter is created only while an activity is attached; otherwise the list receives a
        // null adapter.
        if (getActivity() != null) {
            adapter = new OnlineAnswerAdapter(getActivity());
        }
        titleBarCustom.setText("在线答疑");

        lv_list.setAdapter(adapter);
        lv_list.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {


            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same kind of screen, whatever position was tapped.
                FragmentServerObject fragmentServerObject = new FragmentServerObject();
                push(fragmentServerObject);
            }
        });
    }

    private void startGet() {

    }


}
