/*
 * Settings screen that shows the size of downloaded exam files, clears them, toggles Wi-Fi-only
 * downloading, and opens the about and account-security screens. The cache size is fetched
 * asynchronously: setCacheData shows a progress bar and starts the query, and $examSize$ receives
 * the length, stores it in mExamLength and shows it. Clearing goes through a confirm dialog and a
 * non-cancellable loading dialog until deleteCall reports the outcome and, on success, the size is
 * queried again.
 */
package com.dy.aikexue.src.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.util.MemoryUtil;
import com.dy.aikexue.csdk.util.SettingUtil;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;
import com.dy.aikexue.src.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ExamFileUtil.DeleteExamListener {
    private View        mRlOn;   //关于珊瑚
    private View        mRlCache, mRlWifi, mRlSec;
    private ProgressBar mCacheProgress;
    private Switch      mSwWifi;
    private TextView    mTvCache;

    /**
     * Last reported total size of the downloaded exams. Zero means nothing to clear, so a tap on
     * the cache row is ignored.
     */
    private long mExamLength ;//长度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initListener();
        // Runs after initListener, so restoring the saved switch state may fire onCheckedChanged,
        // which only writes the same value back.
        init();
    }

    private void initView() {
        mRlOn = findViewById(R.id.rlOn);
        mRlCache = findViewById(R.id.rlCache);
        mRlWifi = findViewById(R.id.rlWifi);
        mRlSec = findViewById(R.id.rlSecurity);

        mSwWifi = (Switch) findViewById(R.id.swWifi);
        mTvCache = (TextView) findViewById(R.id.tvCache);
        mCacheProgress = (ProgressBar) findViewById(R.id.cacheProgress);
    }

    private void initListener() {
        mSwWifi.setOnCheckedChangeListener(this);
        mRlOn.setOnClickListener(this);
        mRlCache.setOnClickListener(this);
        mRlWifi.setOnClickListener(this);
        mRlSec.setOnClickListener(this);

    }

    private void init() {
        setCacheData();
        setIsWifiData();
    }


    private void setIsWifiData() {  //wifi 下载
        boolean isWifiDownload = SettingUtil.isWifiDownload(this);
        mSwWifi.setChecked(isWifiDownload);
    }

    private void setCacheData() {
        // The visible progress bar marks a size query already in flight, so repeated calls do not
        // start a second one.
        if (mCacheProgress.getVisibility() != View.VISIBLE) {
            mCacheProgress.setVisibility(View.VISIBLE);
            mTvCache.setVisibility(View.GONE);
            ExamFileUtil.getDownloadExamSize(this);   //获取下载文档的大小
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlOn) {   //跳到  关于珊瑚
            startActivity(new Intent(this, AKXAboutActivity.class));

        } else if (id == R.id.rlCache) {     //删除缓存
            if (mExamLength == 0) {
                return;
            }
            deleteCache();
        } else if (id == R.id.rlWifi) {
            //开关自身处理
        } else if (id == R.id.rlSecurity) {    //账号与安全
            startActivity(new Intent(this, AccountSecurityActivity.class));
        }

    }

    private void deleteCache() { //删除缓存文件
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.rcp_prompted));
        builder.setMessage(getString(R.string.rcp_setting_clear_cache_info));
        // The button labelled confirm is the one that deletes; the one labelled cancel has no
        // action.
        builder.setNegativeButton(getString(R.string.rcp_confirm), (dialog, which) -> {
            boolean delete = ExamFileUtil.deleteAllExam(this, this);
            // A false return means deletion could not start, so the error is shown at once and no
            // loading dialog is opened.
            if (!delete) {
                showSnackBarShort(getString(R.string.rcp_setting_clear_cache_error));
            } else {
                // The loading dialog cannot be dismissed, so the user waits until deleteCall hides
                // it.
                getLoadingDialog().setCancelable(false);     //设置loading 是否能取消
                getLoadingDialog().setCanceledOnTouchOutside(false);  //设置是否取消窗口
                showLoading();
            }
        });
        builder.setPositiveButton(getString(R.string.rcp_cancel), null);
        builder.show();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {   // 用户 控制 下载的文件  改变流量 模式
        SettingUtil.setWifiDownload(this, isChecked);
    }

    /**
     * Callback from ExamFileUtil when deletion ends.
     */
    @Override
    public void deleteCall(boolean isSuccess) {  //删除接口 回来
        hideLoadingDialog();     //隐藏loading
        if (isSuccess) {
            showSnackBarShort(getString(R.string.rcp_setting_clear_cache_success));
            // After a successful delete the size is queried again, which should now report the
            // cleared state.
            setCacheData();
        } else {
            showSnackBarShort(getString(R.string.rcp_setting_clear_cache_error));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Receives the result of getDownloadExamSize on the main thread and replaces the progress bar
     * with the text.
     */
    @Mark("examSize2017.11.30")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $examSize$(long fileLength) { //获取文件大小
        mExamLength = fileLength;
        mCacheProgress.setVisibility(View.GONE);
        mTvCache.setVisibility(View.VISIBLE);
        String showStr;
        // Zero or a negative length shows the no-cache text instead of a formatted size.
        if (fileLength > 0) {
            showStr = MemoryUtil.formatSize(fileLength);
        } else {
            showStr = getString(R.string.rcp_setting_not_cache);
        }
        mTvCache.setText(showStr);
    }
}
