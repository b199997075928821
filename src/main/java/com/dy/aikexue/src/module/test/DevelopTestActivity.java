/*
 * Lets a tester pick which API server the app uses. The screen first shows the host from
 * AKXApiServer.host. Each of the four buttons passes a fixed key to switchHost, which saves the
 * key through SwitchHostHelper, updates the label and then ends the process.
 */
package com.dy.aikexue.src.module.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.helper.SwitchHostHelper;

public class DevelopTestActivity extends BaseActivity implements View.OnClickListener{

    private Button dev;
    private Button chk;
    private Button chk2;
    private Button release;

    private TextView tvCurrentServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_develop_test);
        initView();
        initListerer();
    }

    private void initView() {
        dev = (Button) findViewById(R.id.bt_dev);
        chk = (Button) findViewById(R.id.bt_chk);
        chk2 = (Button) findViewById(R.id.bt_chk2);
        release = (Button) findViewById(R.id.bt_release);

        tvCurrentServer = (TextView) findViewById(R.id.tv_server);
        // The label starts from the host value held in AKXApiServer, while later updates show the
        // saved key instead, such as "chk2".
        setServerText(AKXApiServer.host);
    }

    private void initListerer() {
        dev.setOnClickListener(this);
        chk.setOnClickListener(this);
        chk2.setOnClickListener(this);
        release.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bt_dev) {
            switchHost("dev");

        } else if (i == R.id.bt_chk) {
            switchHost("chk");

        } else if (i == R.id.bt_chk2) {
            switchHost("chk2");

        } else if (i == R.id.bt_release) {
            // The release button saves the key "releases", not "release".
            switchHost("releases");

        }
    }

    /**
     * Saving has to happen before restartApp, because System.exit(0) ends the process and nothing
     * after it runs.
     */
    private void switchHost(String dev) {
        SwitchHostHelper.saveSwitchHost(dev);
        setServerText(dev);
        restartApp();
    }

    private void setServerText(String server) {
        tvCurrentServer.setText("当前服务器： " + server);
    }

    private void restartApp() {
        System.exit(0);
    }

}
