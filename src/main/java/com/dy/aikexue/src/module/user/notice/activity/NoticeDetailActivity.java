/*
 * Opens a notice's detail page. getNoteDetailInten packs the url into a nested bundle stored in
 * the intent, and showFragment unpacks that same bundle as the detail fragment's arguments on
 * first creation.
 */
package com.dy.aikexue.src.module.user.notice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.notice.fragment.NoticeDetailFragment;

/**
 * <pre>
 *     desc   : 消息详情
 * </pre>
 */
public class NoticeDetailActivity extends BaseActivity {

    /**
     * URL_KEY is the key inside the nested bundle and VALUE_BUNDLE is that bundle's key in the
     * intent extras. The intent builder and showFragment must use the same pair.
     */
    private static final String URL_KEY = "url";
    private static final String VALUE_BUNDLE = "bundle";
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        // Skipped on recreation, where the fragment manager restores the detail fragment itself.
        if (savedInstanceState == null)
            showFragment();
        mToolbar = (Toolbar) findViewById(R.id.toolBar);

    }

    /**
     * Returns null for a null context or a null or empty url, so callers must check the result
     * before starting it.
     */
    public static Intent getNoteDetailInten(Context ctx, String url) {
        if (ctx == null || url == null || url.equals(""))
            return null;

        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);

        Intent intent = new Intent(ctx, NoticeDetailActivity.class);
        intent.putExtra(VALUE_BUNDLE, bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showFragment() {

        try{
            NoticeDetailFragment fragment = new NoticeDetailFragment();
            // If the activity was started without this extra, the bundle is null and the fragment
            // gets no arguments.
            Bundle bundle = getIntent().getBundleExtra(VALUE_BUNDLE);
            if (bundle != null)
                fragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().add(R.id.rcp_notice_detail_acty_container,fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
