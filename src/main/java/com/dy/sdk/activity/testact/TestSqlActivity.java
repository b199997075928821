/*
 * Test screen listing download records as text, one line per record, in the form "id url ->
 * localUrl status=1 progress=0.5".
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.sdk.download.DownLoadInfo;
import com.dy.sdk.download.DownLoadSqlUtil;

/**
 * Test screen: the download records as the database holds them, one per line.
 */
public class TestSqlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder sb = new StringBuilder();
        // Only records flagged to show on the list come back, newest first, so hidden records
        // never appear here.
        for (DownLoadInfo info : DownLoadSqlUtil.getInstance(this).getShownDownLoadInfos()) {
            sb.append(info.getDownLoadId()).append(' ').append(info.getUrl()).append(" -> ").append(info.getLocalUrl())
                    .append(" status=").append(info.getStatus()).append(" progress=").append(info.getProgress())
                    .append('\n');
        }
        TextView view = new TextView(this);
        // An empty builder means no records were returned, and a fixed message shows instead.
        view.setText(sb.length() > 0 ? sb : "没有下载记录");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
