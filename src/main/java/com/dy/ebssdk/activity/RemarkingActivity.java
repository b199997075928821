package com.dy.ebssdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Tells that a submitted paper (extras paperTitle, and submitTime when the caller knows it) is waiting to be marked.
 */
public class RemarkingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        String submitTime = getIntent().getStringExtra("submitTime");
        text.setText(getIntent().getStringExtra("paperTitle") + "\n试卷正在批阅中，请耐心等待"
                + (submitTime == null ? "" : "\n提交时间：" + submitTime));
        setContentView(text);
    }
}
