/*
 * Shows a local text file's contents as scrollable text, titled with the file's name. start passes
 * the file's absolute path under the PATH extra; onCreate reads it back, loads the text through
 * CFileTool and puts it in a padded TextView inside a ScrollView.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.sdk.utils.CFileTool;

import java.io.File;

/**
 * A local text file, shown as text.
 */
public class TextReaderActivity extends CollectActionActivity {
    private static final String PATH = "Path";

    public static void start(Context context, File file) {
        Intent intent = new Intent(context, TextReaderActivity.class);
        intent.putExtra(PATH, file.getAbsolutePath());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(PATH);
        String text = CFileTool.getTxtFileContent(path);
        TextView view = new TextView(this);
        view.setPadding(24, 24, 24, 24);
        // A null result from the file read shows a fixed message instead of an empty view.
        view.setText(text != null ? text : "文件无法读取");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
        setTitle(new File(path).getName());
    }
}
