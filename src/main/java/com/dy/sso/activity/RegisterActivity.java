/*
 * Shows a registration screen where the user enters either a phone number or an email address plus
 * a password, checks the input locally, and posts it to the registration address. A phone/email
 * tab pair sets which pair of fields is read, and a global layout listener scrolls the form so the
 * register button stays above the soft keyboard. On a successful reply the asynchronous callback
 * stores the user locally, broadcasts the token, notifies the SSO listener and closes both this
 * screen and any open login screen. The network helper's context must be set in onCreate before
 * any request is sent.
 */
package com.dy.sso.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher{
	public static final String TAG = "RegisterActivity";
	private EditText regUsr, regPwd, regUsr_email,regPwd_email;
	private Button regBtn;
	private LinearLayout phoneLayout,mailLayout,backLogin;
	private LoadingDialog loadingDialog;
	/**
	 * Selects which field pair registerBtn reads: false means the phone fields, true the email
	 * fields. It is set to false in initView and changed only by the tab clicks in onClick.
	 */
	private Boolean isMail;
	/**
	 * Toggled on each tap of the phone password eye; its current value decides which input type
	 * showHidePwd applies before flipping it.
	 */
	private Boolean showPassword = false;
	private Boolean showPassword_email = false;
	private ImageView hidePwdImage,hidePwdImage_email,phoneImgLabel,topPhoneImg,topMailImg;
	private RelativeLayout hidePwdLayout,hidePwdLayout_email;
	private View phoneLayout_f,emailLayout;
	private DataHelper dataHelper;
	private TextView topPhoneText,topMailText;
	/**
	 * Zero means the baseline gap has not been measured yet; the first layout callback stores the
	 * gap between the root height and the visible frame here, and later callbacks compare against
	 * it.
	 */
	private int statusbarHeight = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Swaps in the toolbar layout as the window's custom title; this only takes effect if the
		// custom-title feature was requested for this window.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.toolbar);
		/**
		 * 初始化KX H SDK 变量
		 */
		H.CTX = getApplicationContext();

		// Created once with the application context so it does not hold this activity; cback
		// checks it for null before saving.
		if (dataHelper==null) {
			dataHelper = new DataHelper(this.getApplicationContext());
		}
		// initLoading must run here so loadingDialog exists before any click can call registerBtn.
		initView();
		initLoading();
	}
	private void initView(){
		regUsr = (EditText) findViewById(R.id.regUsr);
		regPwd = (EditText) findViewById(R.id.regPwd);
		regUsr_email = (EditText) findViewById(R.id.regUsr_imail);
		regPwd_email = (EditText) findViewById(R.id.regPwd_email);
		regBtn = (Button) findViewById(R.id.registerUsr);
		phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		mailLayout = (LinearLayout) findViewById(R.id.mail_layout);
		phoneImgLabel = (ImageView) findViewById(R.id.phone_imglabel);
		topPhoneImg = (ImageView) findViewById(R.id.top_phone_label);
		topMailImg = (ImageView) findViewById(R.id.top_mail_label);
		topPhoneText = (TextView)findViewById(R.id.top_phone_text);
		topMailText = (TextView)findViewById(R.id.top_mail_text);
		regBtn.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		mailLayout.setOnClickListener(this);
		isMail = false;
		phoneLayout.setFocusable(true);
		phoneLayout.setPressed(true);
		backLogin = (LinearLayout)findViewById(R.id.backLogin);
		backLogin.setOnClickListener(this);
		hidePwdLayout = (RelativeLayout)findViewById(R.id.hidePwdLayout);
		hidePwdLayout.setOnClickListener(this);
		hidePwdImage = (ImageView)findViewById(R.id.hidePwdImg);
		hidePwdLayout_email = (RelativeLayout)findViewById(R.id.hidePwdLayout_email);
		hidePwdLayout_email.setOnClickListener(this);
		hidePwdImage_email = (ImageView) findViewById(R.id.hidePwdImg_email);
		phoneLayout_f = findViewById(R.id.phone_layout_f);
		emailLayout = findViewById(R.id.email_layout);
		// Only the phone fields get this watcher, so afterTextChanged updates the button look from
		// phone input alone.
		regUsr.addTextChangedListener(this);
		regPwd.addTextChangedListener(this);
		// 解决键盘遮挡注册按钮问题
		final View mainView = findViewById(R.id.register_main_view);
		// Runs on every layout pass, including the one triggered when the keyboard opens or
		// closes, and shifts mainView's content by scrolling instead of resizing.
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() { //layout发生变化时会回调此监听接口
					// Reused across callbacks to avoid allocating a new Rect on each layout pass.
					Rect r = new Rect();
					@Override
					public void onGlobalLayout() {
						//获取屏幕可显示区域（屏幕高度去除遮挡部分）
						mainView.getWindowVisibleDisplayFrame(r);
						//获取屏幕高度
						int screenHeight = mainView.getRootView().getHeight();
						//判断被遮挡内容高度
						int heightDifference = screenHeight - (r.bottom
								- r.top);
						// Example: root height 1920 and visible frame 60 to 1920 give a gap of 60,
						// which becomes the baseline.
						if (statusbarHeight == 0) {
							//获取状态栏高度
							statusbarHeight = heightDifference;
						} else {
							// A gap equal to the baseline means the keyboard is closed, so any
							// earlier scroll is undone.
							if (heightDifference == statusbarHeight) {
								//键盘回落时，控件回到初始位置
								mainView.scrollTo(0,  0);
							} else {
								// 根据 regBtn距离键盘的距离确定要移动的位置
								float btnDistanceBottom = (float) mainView.getRootView().getHeight()  - regBtn.getY() - regBtn.getHeight()*6/5;
								// If the keyboard is shorter than the space under the button,
								// nothing scrolls.
								if (heightDifference - btnDistanceBottom >= 0) {
									//获取需要移动的距离
									mainView.scrollTo(0, (int) (heightDifference - btnDistanceBottom));
								}
							}
						}
					}
				});
	}
	private void initLoading() {
		loadingDialog = new LoadingDialog(RegisterActivity.this,"正在注册，请稍等...");
	}
	@Override
	public void onClick(View v) {
		int resId = v.getId();
		// The tab branches set isMail before swapping the form so the next register tap reads the
		// visible fields.
		if (resId == R.id.registerUsr) {
			registerBtn();
		} else if (resId == R.id.backLogin) {
			finish();
		} else if (resId == R.id.hidePwdLayout) {
			showHidePwd();
		} else if (resId == R.id.phone_layout) {
			isMail = false;
			changePhone();
		} else if (resId == R.id.mail_layout) {
			isMail = true;
			changeMail();
		} else if (resId == R.id.hidePwdLayout_email) {
			showHidePwdEmail();
		}

	}
	private void showHidePwdEmail() {
		// Applies the type chosen by the current flag value, then flips the flag, so successive
		// taps alternate between visible and masked input.
		if(showPassword_email){
			showPassword_email = showPassword_email?false:true;
			regPwd_email.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			hidePwdImage_email.setBackgroundResource(R.drawable.sso_showpwd);
		}else{
			showPassword_email = showPassword_email?false:true;
			regPwd_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			hidePwdImage_email.setBackgroundResource(R.drawable.sso_hidepwd);
		}
	}
	/**
	 * Reads and trims the fields of the active tab, validates them in order (account format, empty
	 * password, password length), and stops at the first failure with a toast.
	 */
	private void registerBtn() {
		String usr;
		String pwd;
		if(isMail){
			usr = regUsr_email.getText().toString().trim();
			pwd = regPwd_email.getText().toString().trim();	
		}else{
			usr = regUsr.getText().toString().trim();
			pwd = regPwd.getText().toString().trim();
		}
		// Email format is checked only on the email tab and phone format only on the phone tab, so
		// each account string meets just one rule.
		if(isMail && !Tools.isValidEmail(usr)){
			Toast.makeText(this, "邮箱格式错误，请重新输入", Toast.LENGTH_LONG).show();
			return;
		}
		if(!isMail && !Tools.isMobileNO(usr)){
			Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		if (pwd.length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			return;
		}
		// Length is measured after trimming: "12345" (5) is rejected, and any value of 6 to 16
		// characters passes.
		if (pwd.length() < 6 || pwd.length() > 16) {
			Toast.makeText(this, "密码格式错误,请输入6-16位字符或数字", Toast.LENGTH_LONG).show();
			return;
		}
		// Shown before the request; both cback paths dismiss it.
		loadingDialog.show();
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("usr", usr.trim()));
		args.add(new BasicNameValuePair("pwd", pwd.trim()));
		// Sent as form fields "usr" and "pwd"; the result arrives later in cback, not here.
		H.doPost(Config.RegAddr(), args, cback);
	}

	/**
	 * Shows the phone form and gives the phone tab the pressed background, icon and white text,
	 * and the mail tab the normal look; changeMail does the reverse.
	 */
	private void changePhone() {
		emailLayout.setVisibility(View.GONE);
		phoneLayout_f.setVisibility(View.VISIBLE);
		phoneImgLabel.setImageDrawable(this.getResources().getDrawable(R.drawable.sso_reg_phone_icon));
		phoneLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sso_reg_topleft_bg_press));
		mailLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sso_reg_topright_bg_normal));
		topMailImg.setImageDrawable(this.getResources().getDrawable(R.drawable.sso_reg_mail_normal));
		topMailText.setTextColor(getResources().getColor(R.color.reg_toptagtext_color));
		topPhoneImg.setImageDrawable(this.getResources().getDrawable(R.drawable.sso_reg_phone_press));
		topPhoneText.setTextColor(getResources().getColor(R.color.whiteBg));
	}
	private void changeMail() {
		phoneLayout_f.setVisibility(View.GONE);
		emailLayout.setVisibility(View.VISIBLE);
		mailLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sso_reg_topright_bg_press));
		phoneLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sso_reg_topleft_bg_normal));
		phoneImgLabel.setImageDrawable(this.getResources().getDrawable(R.drawable.sso_reg_mail_icon));
		topMailImg.setImageDrawable(this.getResources().getDrawable(R.drawable.sso_reg_mail_press));
		topMailText.setTextColor(getResources().getColor(R.color.whiteBg));
		topPhoneImg.setImageDrawable(this.getResources().getDrawable(R.drawable.sso_reg_phone_normal));
		topPhoneText.setTextColor(getResources().getColor(R.color.reg_toptagtext_color));
	}

	/**
	 * Same alternating toggle as showHidePwdEmail, for the phone password field and its eye image.
	 */
	private void showHidePwd() {
		if(showPassword){
			showPassword = showPassword?false:true;
			regPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			hidePwdImage.setBackgroundResource(R.drawable.sso_showpwd);
		}else{
			showPassword = showPassword?false:true;
			regPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			hidePwdImage.setBackgroundResource(R.drawable.sso_hidepwd);
		}
	}

	/**
	 * Handles the reply to registerBtn's post; a reply with code 0 logs the user in, any other
	 * code shows the server's "msg" text.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {	
			// Dismissed before parsing so the dialog closes even when the reply cannot be parsed.
			loadingDialog.dismiss();
			Log.i(TAG, data);
			try {
				JSONObject json = new JSONObject(data);
				Gson gson = new Gson();
				// A missing "code" or "data" key or malformed JSON throws and falls to the generic
				// failure toast below.
				if(json.getInt("code")==0){
					SsoDataUsr sso = gson.fromJson(json.getString("data"), new TypeToken<SsoDataUsr>(){}.getType());
					// The session token comes from the Set-Cookie header, not the JSON body; it is
					// empty if no cookie was sent.
					String token = getCookie(res.getHeaders());	
					UserInfo info = new UserInfo();
					info.setUserId(sso.getTid());
					info.setToken(token);
					info.setAttrs(gson.toJson(sso));
					//清空第三方登录信息
					AuthActivity.KXAuthInfo.setAuthInfo(null);
					// Third-party login info has just been cleared, so the saved record holds only
					// this account's id, token and serialized user attributes.
					if(dataHelper!=null){
						dataHelper.SaveUserInfo(info);	
					}

					SSOHTTP http = new SSOHTTP();
					http.setToken(token);
					http.setUsr(sso);

					// Listeners get the token twice: through a local broadcast and through the
					// Dysso callback with the full user object.
					sendBroadCast(http);//注册成功后发送广播
					Dysso.HandleListener(http);

					// Closes the login screen through its static reference so the user does not
					// return to it after registering.
					if(LoginActivity.loginActivity!=null){
						LoginActivity.loginActivity.finish();
					}
					RegisterActivity.this.finish();
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(RegisterActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any exception from parsing or the success steps above ends up here.
				Log.i(TAG, "register response error", e);
				Toast.makeText(RegisterActivity.this, "注册失败，请稍后重试", Toast.LENGTH_LONG).show();
			}

		}
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// Called for network failure; only the dialog is closed and the form stays as entered.
			loadingDialog.dismiss();
			Toast.makeText(RegisterActivity.this, "网络连接失败，请检测网络后重试", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Local broadcast with action "SSO" and a "token" extra; it reaches only receivers registered
	 * with LocalBroadcastManager in this app's process.
	 */
	private void sendBroadCast(SSOHTTP data) {
		//发送广播
		Intent mIntent = new Intent("SSO");
		mIntent.putExtra("token", data.getToken());
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
	}

	/**
	 * Returns the value of the first cookie in Set-Cookie, or an empty string when the headers,
	 * the header or a value is absent.
	 */
	private String getCookie(Map<String, String> headers) {
		Log.i(TAG, "get cooke");
		String cookieVal = headers == null ? null : headers.get("Set-Cookie");
		if (cookieVal == null) {
			return "";
		}
		// Keeps only the part before the first ";", so "sid=abc; Path=/" becomes "sid=abc".
		int end = cookieVal.indexOf(";");
		String cookie = end < 0 ? cookieVal : cookieVal.substring(0, end);
		Log.i(TAG, cookie);
		// Takes the text between the first and second "=": "sid=abc" gives "abc", "a=b=c" gives
		// "b", and "sid" alone gives "".
		String[] parts = cookie.split("=");
		return parts.length > 1 ? parts[1] : "";
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	@Override
	public void afterTextChanged(Editable s) {
		// Reads both phone fields whichever one changed; the button shows the transparent style
		// while either is empty and the selector style once both hold text.
		String name = regUsr.getText().toString();
		String pwd = regPwd.getText().toString();
		if("".equals(name) || "".equals(pwd)){
			regBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sso_login_transparent));
		}else{
			regBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btnselector));
		}
	}
}
