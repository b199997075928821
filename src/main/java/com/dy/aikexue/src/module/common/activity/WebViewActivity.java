/*
 * Shows a web page in a WebFragment under a titled toolbar. getJumpIntent stores the url and title
 * as extras under the keys the @BundleBind fields name. Key events go to the fragment before the
 * activity.
 */
package com.dy.aikexue.src.module.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.common.fragment.WebFragment;

public class WebViewActivity extends BaseActivity {

    private static final String VALUE_URL = "url";
    private static final String VALUE_TITLE = "title";
    private Toolbar mToolbar;
    /**
     * The annotation keys match the extras written in getJumpIntent.
     */
    @BundleBind(VALUE_URL)
    private String mUrl;
    @BundleBind(VALUE_TITLE)
    private String mTitle;

    private WebFragment mFragment;

    public static Intent getJumpIntent(Context context, String url, String title) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(VALUE_URL, url);
        intent.putExtra(VALUE_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        init();
    }

    private void init() {
        // After recreation the fragment manager already holds the fragment, so it is reused.
        // Adding it again would stack a second copy.
        mFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        if (mFragment == null) {
            mFragment = WebFragment.newFragment(mUrl);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, mFragment).commit();
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar);
        // A missing title shows an empty toolbar title instead of failing.
        mToolbar.setTitle(mTitle == null ? "" : mTitle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The fragment gets first chance at each key event. Only if it returns false does the
        // activity's default handling run.
        if (mFragment != null) {
            boolean is = mFragment.dispatchKeyEvent(event);
            if (is) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
