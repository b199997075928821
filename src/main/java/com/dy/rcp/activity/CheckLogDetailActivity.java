/*
 * Shows a log file's whole text, read as UTF-8, in a selectable, scrolling TextView, and titles
 * the screen with the file's name.
 */
package com.dy.rcp.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows the text of one log file (extra "file").
 */
public class CheckLogDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = (File) getIntent().getSerializableExtra("file");
		TextView text = new TextView(this);
		text.setTextIsSelectable(true);
		try {
			text.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// A read failure shows its message in place of the text, so the screen still opens.
			text.setText("读取失败：" + e.getMessage());
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
		setTitle(file.getName());
	}
}
