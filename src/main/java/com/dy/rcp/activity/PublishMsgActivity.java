/*
 * Collects a line of reply text and returns it to the calling activity. The returned Intent
 * carries the text under "content", along with the "pid" and "tid" values this screen was started
 * with. The back icon cancels without setting a result. The publish label either returns the text
 * or shows a toast when nothing was typed.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishMsgActivity extends BaseActivity implements View.OnClickListener {

	protected static final Logger LOGGER = LoggerFactory.getLogger(PublishMsgActivity.class);
	private ImageView backImg;
	private EditText commentEditText;
	private TextView publishText;
	private LoadingDialog loadingDialog;
	private int pid;
	private int tid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it takes effect when the window is
		// built.
		this.setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout has
		// to be set afterwards with setFeatureInt.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.publish_msg_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.publishmsg_titlebar);
		loadingDialog = new LoadingDialog(this, "发送中，请稍等...");
		initView();
		// Both ids default to 0 when the caller does not supply them, and they are passed back
		// unchanged.
		pid = getIntent().getIntExtra("pid", 0);
		tid = getIntent().getIntExtra("tid", 0);
		setListener();
		
	}

	private void initView() {
		initTitleBar();
		commentEditText = (EditText) findViewById(R.id.publish_msg_activity_edittext);
	}

	/**
	 * This relies on initView having already looked up both title-bar views; otherwise these calls
	 * would hit null fields.
	 */
	private void setListener() {
		backImg.setOnClickListener(this);
		publishText.setOnClickListener(this);
	}
	private void initTitleBar() {
		backImg = (ImageView) findViewById(R.id.publish_titlebar_backImg);
		backImg.setVisibility(View.VISIBLE);
		publishText = (TextView) findViewById(R.id.publish_titlebar_publish_text);
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == R.id.publish_titlebar_backImg) {
			this.finish();
		} else if (clickId == R.id.publish_titlebar_publish_text) {
			// Only an exactly empty string is rejected, so text made up only of spaces is still
			// returned.
			if((!(commentEditText.getText().toString() == null)) && (!commentEditText.getText().toString().equals(""))){
				Intent intent = new Intent();  
	            intent.putExtra("content", commentEditText.getText().toString()); 
	            intent.putExtra("pid", pid); 
	            intent.putExtra("tid", tid); 
				setResult(RESULT_OK, intent); 
				this.finish();
			}else{
				ToastUtil.toastShort("您未输入任何内容~");
			}
			
		} 
	}
	
}
