package com.dy.sdk.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dy.sdk.R;

/**
 * What a report does and how it is handled (the report screen's "detail" link).
 */
public class ReportDetailActivity extends CollectActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setPadding(24, 24, 24, 24);
        view.setText(R.string.reportDetailText);
        setContentView(view);
    }
}
