/*
 * Lists the downloads flagged for display, newest first, as one text row each: a name, the
 * progress as a whole percent, and a status label.
 */
package com.dy.sdk.download;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list: each download's title (or file), its progress and its state.
 */
public class CDownLoadActivity extends Activity {
    /**
     * The stored status indexes these labels, so a record's status must be 0 to 3.
     */
    private static final String[] STATUS = {"等待", "下载中", "暂停", "完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("下载列表");
        List<String> rows = new ArrayList<>();
        for (DownLoadInfo info : DownLoadSqlUtil.getInstance(this).getShownDownLoadInfos()) {
            String name = info.getTitle() != null && !info.getTitle().isEmpty() ? info.getTitle() : info.getLocalUrl();
            // Progress is stored as text holding a fraction. "0.256" shows as 25% because the cast
            // truncates, and a negative value shows as 0%.
            float progress = Math.max(0, Float.parseFloat(info.getProgress()));
            rows.add(name + "  " + (int) (progress * 100) + "%  " + STATUS[info.getStatus()]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
