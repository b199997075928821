/*
 * Shows the about screen: a fixed version string, the newest version reported by
 * Beta.getUpgradeInfo(), and a hidden way into DevelopTestActivity. Each tap on the icon stores
 * its uptime in mHits, and the test screen opens when five taps fall within one second.
 */
package com.dy.aikexue.src.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.test.DevelopTestActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

public class AKXAboutActivity extends BaseActivity {

    private TextView tvCerTip;
    private TextView tvVerTip;

    private TextView tvCurVer;
    private TextView tvUpdate;
    private ImageView ivAKXIcon;

    //用来记录点击
    private long[] mHits = new long[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.akx_activity_aikexue_about);

        init();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        //初始化视图
        tvCerTip = (TextView) findViewById(R.id.tv_update_tip);
        tvVerTip = (TextView) findViewById(R.id.tv_ver_tip);
        tvCurVer = (TextView) findViewById(R.id.tv_cur_ver);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
        ivAKXIcon = (ImageView) findViewById(R.id.about_icon);
        setTest();
    }

    private void initData() {
        String curVer = "1.0.3.006";
        tvCurVer.setText(curVer == null ? "" : curVer);

        // A null result or a null versionName both show "无新版本"; otherwise the label shows the
        // offered version name.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        //upgradeInfo=null则代表无新版本
        if (upgradeInfo == null) {
            tvUpdate.setText("无新版本");
        } else {
            tvUpdate.setText(upgradeInfo.versionName == null ? "无新版本" : upgradeInfo.versionName);

        }
    }



    private void setTest() {
        ivAKXIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMutilClick();
            }
        });
    }

    /**
     * 判断是不是多次重复点击
     */
    private void checkMutilClick() {
        //每次点击就把数组的元素前移
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //更新最后一个元素为当前系统开机时间
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();

        //五次点击在1000毫秒内完成时打开开发测试页面
        if (mHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
            // For example, taps at uptime 100, 300, 500, 700 and 900 ms leave mHits[0] at 100, and
            // 100 >= 900 - 1000 holds, so the screen opens. If the fifth tap comes at 1200
            // instead, 100 >= 200 fails. The array is never cleared, so each further quick tap
            // opens the screen again.
            startActivity(new Intent(this, DevelopTestActivity.class));
        }
    }


}
