/*
 * Demo screen that shares text, an image or a web page to a platform picked with radio buttons,
 * through the Share helper. Each click method fills ShareParams with a share type (1 text, 2
 * image, 3 web page) and the platform from getPlatformType. Results come back in two ways:
 * activity results go to TencentShare with the listener from Share.getQQShareListener, and local
 * broadcasts caught by shareCallback are passed to Share.handleShareResult, which reports to
 * callback. The receiver is registered in onResume and removed in onDestroy.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dy.rcpsdk.R;
import com.dy.sso.share.Share;
import com.dy.sso.share.ShareParams;
import com.dy.sso.share.TencentShare;

public class ShareDemoActivity extends Activity {

	private EditText editText;
	private EditText webpageUrl;
	private ImageView testImageView;
	private RadioButton weiboBtn;
	private RadioButton weixinBtn;
	private RadioButton weixinTimelineBtn;
	private RadioButton qqBtn;
	private LocalBroadcastManager lbm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_demo);
		lbm=LocalBroadcastManager.getInstance(this);
		editText=(EditText) findViewById(R.id.edit_text);
		webpageUrl=(EditText) findViewById(R.id.et_share_webpage_url);
		testImageView=(ImageView) findViewById(R.id.iv_test);
		weiboBtn=(RadioButton) findViewById(R.id.radio_weibo);
		weixinBtn=(RadioButton) findViewById(R.id.radio_weixin);
		weixinTimelineBtn=(RadioButton) findViewById(R.id.radio_weixin_timeline);
		qqBtn=(RadioButton) findViewById(R.id.radio_qq);
	}
	
	/** 0 未选择 1 微博 2 微信 3 微信朋友圈 4 QQ */
	public int getPlatformType(){
		// Checks the buttons in a fixed order and returns the first checked one, or 0 if none is
		// checked.
		int type=0;
		if(weiboBtn.isChecked()){
			type=1;
		}else if(weixinBtn.isChecked()){
			type=2;
		}else if(weixinTimelineBtn.isChecked()){
			type=3;
		}else if(qqBtn.isChecked()){
			type=4;
		}
		return type;
	}

	/** [意图] 点击分享文字 */
	public void clickShareText(View v) {
		String str = editText.getText().toString();	
		ShareParams sp = new ShareParams();
		sp.setText(str);
		sp.setPlatformType(getPlatformType());
		sp.setShareType(1);
		Share.handleShare(this, sp);
	}

	/** [意图] 点击分享图片 */
	public void clickShareImage(View v) {
		String str = editText.getText().toString();
		// The cast requires the image view to hold a BitmapDrawable, otherwise a
		// ClassCastException is thrown.
		BitmapDrawable bd = (BitmapDrawable) testImageView.getDrawable();
		ShareParams sp = new ShareParams();
		sp.setText(str);
		sp.setBitmap(bd.getBitmap());
		sp.setPlatformType(getPlatformType());
		sp.setShareType(2);
		Share.handleShare(this, sp);
	}

	/** [意图] 点击分享网页 */
	public void clickShareWebpage(View v) {
		String str = editText.getText().toString();
		String url=webpageUrl.getText().toString();
		BitmapDrawable bd = (BitmapDrawable) testImageView.getDrawable();		
		ShareParams sp = new ShareParams();
		sp.setText(str);
		sp.setBitmap(bd.getBitmap());
		// The title and description are fixed demo text; only the text, URL and platform come from
		// the inputs.
		sp.setTitle("演示平台");
		sp.setDescription("分享网页测试");
		sp.setUrl(url);
		sp.setPlatformType(getPlatformType());
		sp.setShareType(3);
		Share.handleShare(this, sp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TencentShare.onActivityResult(requestCode, resultCode, data, Share.getQQShareListener(this));
	}
	
	/**
	 * Turns each share outcome into a short toast.
	 */
	private Share.ShareResultCallback callback = new Share.ShareResultCallback() {
		@Override
		public void onSuccess() {
			Toast.makeText(ShareDemoActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(ShareDemoActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFail() {
			Toast.makeText(ShareDemoActivity.this, getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
		}
	};
	
	private BroadcastReceiver shareCallback=new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			Share.handleShareResult(callback, intent);
						
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Unregistering first stops repeated onResume calls from registering the receiver twice;
		// LocalBroadcastManager ignores a receiver that is not registered. The receiver stays
		// registered while the screen is paused.
		lbm.unregisterReceiver(shareCallback);
		lbm.registerReceiver(shareCallback, Share.getBroadCastIntentFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(shareCallback);
	}
}
