/*
 * Shows the passed tag in an edit box and, on done, returns the text under "tag" and finishes.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dy.rcp.BaseActivity;

/**
 * Edits the tag of a new post (extra "tag"); done returns it with result code 20.
 */
public class EditTagActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText tag = new EditText(this);
		tag.setHint("标签");
		tag.setText(getIntent().getStringExtra("tag"));
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Trimmed, so a tag of only spaces comes back empty.
				data.putExtra("tag", tag.getText().toString().trim());
				// Result code 20, not RESULT_OK, so the caller must test for 20; leaving with back
				// gives RESULT_CANCELED and no data.
				setResult(20, data);
				finish();
			}
		});
		layout.addView(tag);
		layout.addView(done);
		setContentView(layout);
	}
}
