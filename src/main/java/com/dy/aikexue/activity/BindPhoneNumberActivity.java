/*
 * Lets a logged-in user attach a phone number to the account with an SMS verification code, or
 * leave through WeChat authorization instead. The get-code button checks the phone, starts a
 * 60-second countdown and calls doGetPhoneMsg, which signs the mobile and types values with MD5
 * and asks the SSO server (base URL from the app metadata "ssoUrl") to send the SMS. The confirm
 * button checks phone and code, then calls doGetSendMsg, which sends them with the stored token to
 * bindPhone. On code 0 it updates UserModel, returns BIND_PHONE_SUCCESS and finishes. Replies are
 * parsed with Gson, and other known codes are shown in a SimpleDialog.
 */
package com.dy.aikexue.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MD5;
import com.dy.aikexue.Utils.PhoneAndVtfCheck;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.beans.FeedBackBean;
import com.dy.aikexue.beans.UserBean;
import com.dy.aikexue.dialog.SimpleDialog;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.StrokeTextView;
import com.dy.aikexue.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * 手机注册绑定页面
 */
public class BindPhoneNumberActivity extends LeakBaseActivity{

	private static final String defaultPrefixURL = "http://sso.example/tlogin/api";

	private BindPhoneNumberActivity activity;
	private EditText phoneNumber_input;	//手机号输入框
	private EditText identifyCode_input;	//验证码输入框
	private RelativeLayout back;	//返回键

	/**
	 * Last phone number read from the input; both request methods refresh it, and the bind success
	 * branch saves this value into UserModel.
	 */
	private String phoneNum;
	private Button identifyCode_get;	//获取验证码
	private Button yes;	//确定绑定
	
	private RelativeLayout rl_thirdLogin;
	private ImageView iv_loginWeChat;
	/**
	 * Read from Utils in initView and again in onResume; when true, onResume hides the third-party
	 * login row.
	 */
	private boolean isLoginWeChat;
	/**
	 * Starts as BaseApp.api in onCreate; the WeChat click handler creates one only if that is
	 * null.
	 */
	private IWXAPI api;
	
	/**
	 * Request code for callers starting this screen; on a successful bind the result code set is
	 * BIND_PHONE_SUCCESS.
	 */
	public static int REQUEST_CODE = 400;
	public static final int BIND_PHONE_SUCCESS=401;
	public static final int BIND_PHONE_FAIL=402;
	
	private StrokeTextView strokeCountDown;
	/**
	 * Length of the resend wait in seconds; countDown holds the number currently shown.
	 */
	private static final int COUNT_DOWN = 60;//倒计时
	private int countDown;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 强制隐藏标题

		// Translucent status bar flag needs API 19 or later.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		activity = this;
		api = BaseApp.api;
		setContentView(R.layout.activity_bind_phone_number);
		initView();
	}

	private void initView(){
		StrokeTextView strokeBindPhoneText=(StrokeTextView) findViewById(R.id.bpn_bindPhone_text);
		strokeBindPhoneText.setStrokeColorAndWith(Color.parseColor("#247561"), 4);
		TextView otherLoginText=(TextView) findViewById(R.id.bpn_otherLoginText);
		BaseApp.setFont(otherLoginText);
		strokeCountDown=(StrokeTextView) findViewById(R.id.bpn_countDown);
		strokeCountDown.setStrokeColorAndWith(Color.parseColor("#3D3D3D"), 3);
		
		TextView phoneNum_text=(TextView) findViewById(R.id.bpn_phoneNumber_text);
		BaseApp.setFont(phoneNum_text);
		TextView identifyCode_text=(TextView) findViewById(R.id.bpn_identifyCode_text);
		BaseApp.setFont(identifyCode_text);

		phoneNumber_input=(EditText) findViewById(R.id.pn_phoneNum_input);
		BaseApp.setFont(phoneNumber_input);
		identifyCode_input=(EditText) findViewById(R.id.pn_identifyCode_input);
		BaseApp.setFont(identifyCode_input);
		back=(RelativeLayout) findViewById(R.id.pn_touch_back);

		identifyCode_get=(Button) findViewById(R.id.pn_identifyCode_get);
		BaseApp.setFont(identifyCode_get);
		yes=(Button) findViewById(R.id.pn_yes);
		
		rl_thirdLogin=(RelativeLayout)findViewById(R.id.rl_thirdLogin);
		isLoginWeChat = Utils.getIsLoginWeChat(getApplicationContext());
		iv_loginWeChat = (ImageView)findViewById(R.id.cu_weiChat_login);
		
		iv_loginWeChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created on first use when the shared instance was not available.
				if (api == null) {
					api = WXAPIFactory.createWXAPI(BindPhoneNumberActivity.this,WXEntryActivity.WXAPPID);
				}
				// 判断是否安装了微信客户端
				if (!api.isWXAppInstalled()) {
					showToast("请先安装微信客户端");
				} else {
					// 发送授权请求
					SendAuth.Req req = new SendAuth.Req();
					//授权的作用域
					req.scope = "snsapi_userinfo";
					// The user-info scope asks WeChat for profile authorization; this screen
					// learns of a successful login only through WXEntryActivity.WX_LOGIN_SUCCESS
					// in onResume.
					api.sendReq(req);
					showToast("正在跳转到微信...");
				}
			}
		});
		identifyCode_get.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps to the pressed drawable on down and restores it on up; the request starts
				// on release.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					identifyCode_get.setBackgroundResource(R.drawable.verification_code_down_3x);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					identifyCode_get.setBackgroundResource(R.drawable.verification_code_3x);
					// Nothing below runs unless checkPhone accepts the number.
					if(PhoneAndVtfCheck.checkPhone(BindPhoneNumberActivity.this, phoneNumber_input.getText().toString())){
						identifyCode_input.requestFocus();
						strokeCountDown.setVisibility(View.VISIBLE);
						// An invisible view receives no touches, so no second SMS request or timer
						// can start until onFinish shows the button again.
						identifyCode_get.setVisibility(View.INVISIBLE);
						doGetPhoneMsg();
						//倒计时开启
						countDown = COUNT_DOWN;
						strokeCountDown.mySetText(countDown+"s");
						// The timer runs 60000 ms with a tick each 1000 ms; the label starts at
						// "60s" and onTick lowers countDown, so the first tick shows "59s". The
						// shown number comes from the field, not from millisUntilFinished.
						countDownTimer = new CountDownTimer(countDown * 1000, 1000) {
							public void onTick(long millisUntilFinished) {
								countDown--;
								strokeCountDown.mySetText(countDown+"s");
							}
							public void onFinish() {
								strokeCountDown.mySetText(null);
								identifyCode_get.setVisibility(View.VISIBLE);
								strokeCountDown.setVisibility(View.INVISIBLE);
							}
						}.start();
					}
				}
				// Returning false lets the button's normal click processing continue.
				return false;
			}
		});
		yes.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					yes.setBackgroundResource(R.drawable.confirm_btn_down_3x);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					yes.setBackgroundResource(R.drawable.confirm_btn_3x);
					// Only when both phone and code pass the check is the keyboard hidden and the
					// bind request sent.
					if(PhoneAndVtfCheck.checkPhoneAndCode(BindPhoneNumberActivity.this,phoneNumber_input.getText().toString(),identifyCode_input.getText().toString())){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						doGetSendMsg();
					}
				}
				return false;
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private UserModel.OnLoginResult mLoginResult=new UserModel.OnLoginResult() {
		@Override
		public void onSuccess() {
		}
		@Override
		public void onError() {
		}
	};
	
//	验证码验证
//	mobile         是          Long                                  手机号
//	types          是          String                                固定字符串（bind）
//	sign           是          String                                md5（key+mobile+types）
	//获取验证码
	public void doGetPhoneMsg(){
		// Builds "key=...&mobile=<phone>&types=bind" in that order and signs it with MD5. For
		// phone 123 the tail is "&mobile=123&types=bind". The URL carries mobile, types and sign
		// but not the key, and a different order would produce a different hash.
		phoneNum=phoneNumber_input.getText().toString();
		String key="key=YOUR_SIGN_KEY";
		String types="types=bind";
		String mobile="mobile="+phoneNum;	
		String key_mobile_types=key+"&"+mobile+"&"+types;
		String sign=MD5.md5(key_mobile_types);
		if(sign!=null && sign!=""){
			// Without the "ssoUrl" metadata no request is made and no message is shown, though the
			// countdown has already started.
			String defaultUrl=BaseApp.getMetaData("ssoUrl");
			if(defaultUrl!=null && defaultUrl!=""){
				String url = defaultUrl + "/tlogin/api/sendMessage?"+mobile+"&"+types+"&sign="+sign;
				H.doGet(url, new HCallback.HCacheCallback() {
	                @Override
	                public void onSuccess(CBase c, HResp res, String data) throws Exception {
	                	System.out.println("请求验证码短信的data:"+data);
	                	if(data!=null && data!=""){
	                		UserBean userBean = new UserBean();
	                		// Gson returns null for an empty body, so a null bean ends handling
	                		// without a dialog.
	                		userBean=parsingUserJson(data);
	                		if(userBean==null) return;
	                		String showMsg=null;
	                		// Code 0 only shows a toast. Each listed error code sets a message for
	                		// the dialog below, and any other code is ignored.
	                		switch (userBean.getCode()) {
	                		case 0:
	                			Toast.makeText(BindPhoneNumberActivity.this, "获取验证码请求发送成功", Toast.LENGTH_LONG).show();
	                			break;
	                		case 1:
	                			showMsg="服务器错误";
	                			break;
	                		case 2:
	                			showMsg="手机号码错误";
	                			break;
	                		case 3:
	                			showMsg="手机已绑定";
	                			break;
	                		case 4:
	                			// Codes 4 and 13 also log the raw response through BaseApp.mlog
	                			// before showing their message.
	                			BaseApp.mlog("参数错误", res.toString());
	                			showMsg="参数错误";
	                			break;
	                		case 7:
	                			showMsg="验证码已发送，请稍后再试";
	                			break;
	                		case 10:
	                			showMsg="验证码错误";
	                			break;
	                		case 13:
	                			BaseApp.mlog("签名错误", res.toString());
	                			showMsg="签名错误";
	                			break;
	                		default:
	                			break;
	                		}
	                		if(showMsg!=null){
	                			SimpleDialog dialog = new SimpleDialog(BindPhoneNumberActivity.this,showMsg,false);
	                			dialog.show();
	                		}
	                	}
	                }
	                @Override
	                public void onError(CBase c, String cache, Throwable err) throws Exception {
	                	System.out.println("err:"+err);
	                	SimpleDialog dialog = new SimpleDialog(BindPhoneNumberActivity.this,"请求验证码短信失败，请检查网络设置",false);
	                	dialog.show();
	                }
				});
			}
		}
	}
	
	//提交绑定手机号和验证码
	public void doGetSendMsg(){
		//source=来源
		//t=操作名称
		String defaultUrl=BaseApp.getMetaData("ssoUrl");
		phoneNum=phoneNumber_input.getText().toString();
		String pcode=identifyCode_input.getText().toString();
		// The bind call needs the session token; with none, the user gets a login-expired toast
		// and nothing is sent.
		String token=UserModel.getInstance().getToken();
		String t="Bind";
		
		if(defaultUrl!=null && defaultUrl!=""){
			if(token!=null && !token.equals("")){
				String url = defaultUrl + "/tlogin/api/bindPhone?source=ANDROID&pcode="+pcode+"&phone="+phoneNum+"&token="+token+"&t="+t;
				H.doGet(url, new HCallback.HCacheCallback() {
	                @Override
	                public void onSuccess(CBase c, HResp res, String data) throws Exception {
	                	System.out.println("验证绑定手机验证码是否通过的data:"+data);
	                	if(data!=null && data!=""){
	                		FeedBackBean feedBackBean = new FeedBackBean();
	                		feedBackBean=parsingFeedBackJson(data);
	                		if(feedBackBean==null) return;
	                		
	                		String showMsg=null;
	                		// On code 0 the order is: update in-memory UserModel, persist the same
	                		// values locally, set the result, refresh the main user fragment,
	                		// finish, then toast.
	                		switch (feedBackBean.code) {
	                			case 0:
	                				UserModel.getInstance().setPhone(phoneNum);
	            					UserModel.getInstance().setAnonymous(false);
	            					UserModel.getInstance().setLocalUserDataIsAnonymous(getApplicationContext(),false);
	            					UserModel.getInstance().setLocalUserDataPhone(getApplicationContext(), phoneNum);
	            					Intent intent = new Intent();
	            					setResult(BIND_PHONE_SUCCESS, intent);
	            					// MainActivity.activity is a static reference that can be null
	            					// when the main screen does not exist, so the refresh is
	            					// skipped then.
	            					if(MainActivity.activity != null)
	            						MainActivity.activity.userFragment.setUserVisibleHint(true);
	       	            			finish();
	       	            			// Duration 0 is Toast.LENGTH_SHORT; the toast is still shown
	       	            			// after finish because it is queued by the system.
	       	            			Toast.makeText(BindPhoneNumberActivity.this, "绑定成功", 0).show();
	                    			break;
	                    		case 1: showMsg="参数错误"; break;
	                    		case 2: showMsg="绑定或改绑失败"; break;
	                    		case 3: showMsg="用户已绑定手机"; break;
	                    		case 4: showMsg="手机已被绑定"; break;
	                    		case 5: showMsg="验证码有误"; break;
	                    		// Codes 301 and 6 share one branch that marks the token as expired
	                    		// and asks the user to restart.
	                    		case 301:
	                    		case 6: 
	                    			UserModel.getInstance().markTokenIsOverdue();
	            					showMsg="数据异常，请退出应用重试"; 
	            					break;
	                    		case 7: showMsg="就绑定手机填写错误"; break;
	                    		case 8: showMsg="手机填写错误或已验证成功"; break;
	                    		case 9: showMsg="验证码错误"; break;
	               				case 11: showMsg="验证成功但登录失败"; break;
	                    		// Unknown codes leave showMsg null, so no dialog appears.
	                    		default:
	                    			break;
	                		}
	                		if(showMsg!=null){
	                			SimpleDialog dialog = new SimpleDialog(BindPhoneNumberActivity.this,showMsg,false);
	                			dialog.show();
	                		}
	                	}
	                }
	                @Override
	                public void onError(CBase c, String cache, Throwable err) throws Exception {
	                	System.out.println("err:"+err);
	                	SimpleDialog dialog = new SimpleDialog(BindPhoneNumberActivity.this,"发送验证码失败，请检查网络设置",false);
	                	dialog.show();
	                }
				});
			}else{
				Toast.makeText(BindPhoneNumberActivity.this, "您的账户登录已失效，请重新登录", 1).show();
			}
		}
	}
	//解析服务器返回来的FeedBack数据
	public FeedBackBean parsingFeedBackJson(String data){
		// A null body becomes an empty string, which Gson turns into a null result; callers check
		// for null.
		String json=data==null ? "" : data;   
		Gson gson = new Gson();    
		FeedBackBean feedBack =new FeedBackBean();    
		feedBack= gson.fromJson(json, FeedBackBean.class); 
		
		return feedBack;
	}
	
	/**
	 * Same parsing as parsingFeedBackJson but into UserBean, used for the SMS request reply.
	 */
	public UserBean parsingUserJson(String data){
        String json=data==null ? "" : data;   
        Gson gson = new Gson();    
        UserBean userBean =new UserBean();    
        userBean= gson.fromJson(json, UserBean.class); 
        
        return userBean;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Guards against running before initView has found the views.
		if(rl_thirdLogin != null){
			//监听微信登录结果
			isLoginWeChat = Utils.getIsLoginWeChat(getApplicationContext());
			// Once a WeChat login is recorded, the third-party login row is hidden.
			if(isLoginWeChat && rl_thirdLogin.getVisibility() == View.VISIBLE){
				rl_thirdLogin.setVisibility(View.INVISIBLE);
			}
			//微信登录成功后关闭当前页面
			if(WXEntryActivity.WX_LOGIN_SUCCESS){
				WXEntryActivity.WX_LOGIN_SUCCESS = false;
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a running countdown so its callbacks do not update views after the activity is
		// gone.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 简单气泡
	 */
	private void showToast(String tip) {
		// Null or empty tips are dropped, and duration 1 is Toast.LENGTH_LONG.
		if (!TextUtils.isEmpty(tip)) {
			Toast.makeText(BindPhoneNumberActivity.this, tip, 1).show();
		}
	}
}
