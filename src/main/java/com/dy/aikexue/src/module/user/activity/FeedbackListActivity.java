/*
 * Shows the current user's feedback submissions in a swipe-refresh list and opens the feedback
 * form from the toolbar menu. onCreate finds the views, builds the list request with the SSO
 * token, binds it with the adapter and a status view to the list, and then hooks up the toolbar
 * listener. The first onResume starts the initial refresh, so loading begins only after the list
 * is fully wired.
 */
package com.dy.aikexue.src.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.view.DataSwipeRecyclerView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.ListAllSuggestions;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.view.AKXStatusView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.adapter.FeedbackListAdapter;

/**
 * 反馈列表
 */

public class FeedbackListActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private FeedbackListAdapter mAdapter;
    private HttpDataGet<ListAllSuggestions> mDataGet;
    private DataSwipeRecyclerView mDateRecyclerView;
    private Toolbar mToolbar;
    /**
     * True until the first onResume, so the automatic refresh runs once and not again each time
     * the user comes back from the feedback form.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_feedback_list);
        initView();
        init();
        initListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rcp_menu_feedback, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
            mDateRecyclerView.runRefresh();
        }
    }

    private void initView() {
        mDateRecyclerView = (DataSwipeRecyclerView) findViewById(R.id.dateRecyclerView);
        mToolbar = (Toolbar) findViewById(R.id.toolBar);

    }

    private void init() {
        // The request is built once with the token read at this moment. The list then uses this
        // same request for every refresh.
        mDataGet = AKXApiServer.api().listAllSuggestions(SSO.getToken());
        mAdapter = new FeedbackListAdapter(this);
        AKXStatusView mStatusView = new AKXStatusView(this);
        mDateRecyclerView.setStatusView(mStatusView);
        mDateRecyclerView.setAdapter(mAdapter, mDataGet);
        // Footer text shown under the list, telling the user that the entries listed here have
        // been filtered.
        mDateRecyclerView.setMoreText("以上留言由筛选后显示");
    }

    private void initListener() {
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any menu item opens the feedback form, because the clicked item is not checked.
        startActivity(new Intent(this, FeedbackActivity.class));
        return true;
    }

}
