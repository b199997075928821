/*
 * Shows a list of system notices. getSysNoteIntent wraps the caller's bundle in the intent.
 * showFragment reads the bundle's type to title the toolbar, then passes the bundle on as fragment
 * arguments. refreshFragment lets callers reload the list in place once the fragment exists.
 */
package com.dy.aikexue.src.module.user.notice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.notice.fragment.SysNoticeFragment;

/**
 * <pre>
 *     desc   : 系统消息列表Activity
 * </pre>
 */

public class SysNoticeActivity extends BaseActivity {
    SysNoticeFragment fragment;

    private static final String VALUE_BUNDLE = "bundle";

    AKXToolBar title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_notice);
        // Must be looked up before showFragment runs, because showFragment sets the title on it.
        title = (AKXToolBar) findViewById(R.id.toolBar);

        // Called on every creation, including recreation. showFragment uses replace rather than
        // add, so the container still holds one fragment.
        showFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Returns null when the context or bundle is null, so callers must check before starting it.
     */
    public static Intent getSysNoteIntent(Context ctx, Bundle bundle, String title) {


        if (ctx == null || bundle == null)
            return null;

        Intent intent = new Intent(ctx, SysNoticeActivity.class);
        intent.putExtra(VALUE_BUNDLE, bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        return intent;
    }

    // 显示fragment
    public void showFragment() {
        fragment = new SysNoticeFragment();
        Bundle bundle = getIntent().getBundleExtra(VALUE_BUNDLE);
        // Defaults to 12 when the bundle is null (the resulting exception is caught) or has no
        // type entry.
        int type = 12;
        try {
            type = bundle.getInt("type", 12);
        } catch (Exception ignored) {

        }

        // Type 10 selects one title, while 12 and 13 share another. Any other value leaves the
        // toolbar title as the layout set it.
        switch (type) {
            case 10:
                title.setTitle("系统通知");
                break;
            case 12:
                title.setTitle("实验通知");
                break;
            case 13:
                title.setTitle("实验通知");
                break;

        }

        if (bundle != null)
            fragment.setArguments(bundle);

        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.rc_sys_notice_acty_container, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and shows the fragment if none exists yet. Otherwise it asks the current fragment to
     * reload through onRefresh without replacing it.
     */
    public void refreshFragment() {
        if (fragment == null) {
            showFragment();
        } else {
            fragment.onRefresh();
        }
    }
}
