/*
 * Base activity that, on destroy, hands the instance to the app's RefWatcher when leak watching is
 * installed.
 */
package com.dy.aikexue.activity;

import android.support.v7.app.AppCompatActivity;

import com.dy.aikexue.BaseApp;
import com.squareup.leakcanary.RefWatcher;

/**
 * Activity 扩展
 * 用于观察 Activity 是否内存泄露
 */
public class LeakBaseActivity extends AppCompatActivity {

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Watching is skipped when it is not installed or no watcher exists.
        if (BaseApp.getIsInstallLeaf()) {
            RefWatcher refWatcher = BaseApp.getRefWatcher(this);
            if (null != refWatcher) {
                refWatcher.watch(this);
            }
        }
    }
}
