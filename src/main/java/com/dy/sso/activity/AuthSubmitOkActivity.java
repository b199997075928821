package com.dy.sso.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Says that the teacher authentication was submitted and is being reviewed.
 */
public class AuthSubmitOkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("认证信息已提交，请等待审核");
        setContentView(text);
    }
}
