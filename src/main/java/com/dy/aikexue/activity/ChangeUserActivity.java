/*
 * Logs the user in with a phone number and an SMS verification code, or hands off to WeChat
 * authorization, and closes itself once a login succeeds. initView wires the touch handlers. The
 * code button checks the phone number, calls doGetMsg to request an SMS on a worker thread and
 * starts a 60-second countdown. The confirm button checks phone and code and calls doPostMsg to
 * post them to the SSO login endpoint. Both server replies go through parsingJson and their
 * numeric result codes become dialog messages. onResume closes the screen when WXEntryActivity has
 * raised its success flag, and onDestroy cancels any running countdown.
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
import com.dy.aikexue.beans.UserBean;
import com.dy.aikexue.dialog.SimpleDialog;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.StrokeTextView;
import com.dy.aikexue.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class ChangeUserActivity extends LeakBaseActivity {
    /**
     * Set to this in onCreate; doPostMsg uses it as the Toast context when the login reply lacks
     * user fields.
     */
    private ChangeUserActivity activity;
    private StrokeTextView strokeCountDown;
    private Button identifyCode_get;
    private Button yes;
    private ImageView iv_loginWeChat;
    /**
     * Taken from BaseApp.api in onCreate; the WeChat button creates one lazily if that was still
     * null.
     */
    private IWXAPI api;

    private RelativeLayout back;
    private EditText phoneNumber_input, identifyCode_input;
    /**
     * Overwritten from the phone input each time doGetMsg or doPostMsg runs.
     */
    private String phoneNum;
    /**
     * Seconds shown in the countdown label; reset to COUNT_DOWN on each accepted tap and
     * decremented by one per timer tick.
     */
    private int countDown;
    private CountDownTimer countDownTimer;
    private static final int COUNT_DOWN = 60;
    private static final String defaultPrefixURL = "http://sso.dev.example";
    private RelativeLayout rl_thirdLogin;
    /**
     * Read from Utils in initView and re-read in onResume, where a true value hides the
     * third-party login area.
     */
    private boolean isLoginWeChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
        // FLAG_TRANSLUCENT_STATUS exists from API 19 onward, so older devices keep an opaque
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        activity = this;

        api = BaseApp.api;

        setContentView(R.layout.activity_change_user);


        initView();
    }

    private void initView() {
        StrokeTextView stroke_change_user_text = (StrokeTextView) findViewById(R.id.cu_change_user_text);
        stroke_change_user_text.setStrokeColorAndWith(Color.parseColor("#247561"), 4);

        strokeCountDown = (StrokeTextView) findViewById(R.id.cu_countdown);
        strokeCountDown.setStrokeColorAndWith(Color.parseColor("#3D3D3D"), 3);

        TextView stroke_phone_num = (TextView) findViewById(R.id.cu_phoneNumber);
        BaseApp.setFont(stroke_phone_num);

        TextView stroke_identify_code = (TextView) findViewById(R.id.cu_identifyCode);
        BaseApp.setFont(stroke_identify_code);

        TextView stroke_other_login_text = (TextView) findViewById(R.id.cu_otherLoginText);
        BaseApp.setFont(stroke_other_login_text);

        phoneNumber_input = (EditText) findViewById(R.id.cu_phoneNum_input);
        BaseApp.setFont(phoneNumber_input);
        identifyCode_input = (EditText) findViewById(R.id.cu_identifyCode_input);
        BaseApp.setFont(identifyCode_input);

        back = (RelativeLayout) findViewById(R.id.cu_touch_back);

        identifyCode_get = (Button) findViewById(R.id.cu_identifyCode_get);
        BaseApp.setFont(identifyCode_get);

        yes = (Button) findViewById(R.id.cu_yes);

        rl_thirdLogin =  (RelativeLayout)findViewById(R.id.rl_thirdLogin);
        isLoginWeChat = Utils.getIsLoginWeChat(getApplicationContext());

        iv_loginWeChat = (ImageView) findViewById(R.id.cu_weiChat_login);
        iv_loginWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to creating the API object with WXEntryActivity.WXAPPID when BaseApp
                // did not supply one.
                if (api == null) {
                    api = WXAPIFactory.createWXAPI(ChangeUserActivity.this, WXEntryActivity.WXAPPID);
                }

                if (!api.isWXAppInstalled()) {
                    //提醒用户没有安装微信
                    showToast("请先安装微信客户端");
                } else {
                    final SendAuth.Req req = new SendAuth.Req();
                    // Asks WeChat for user-info authorization; onResume later checks
                    // WXEntryActivity.WX_LOGIN_SUCCESS to close this screen.
                    req.scope = "snsapi_userinfo";
                    api.sendReq(req);
                    showToast("正在跳转到微信...");
                }
            }
        });

        // Swaps to the pressed image on ACTION_DOWN, then restores it and performs the request on
        // ACTION_UP.
        identifyCode_get.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    identifyCode_get
                            .setBackgroundResource(R.drawable.verification_code_down_3x);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    identifyCode_get
                            .setBackgroundResource(R.drawable.verification_code_3x);

                    boolean b = PhoneAndVtfCheck.checkPhone(ChangeUserActivity.this, phoneNumber_input.getText().toString());
                    if (b) {
                        identifyCode_input.requestFocus();
                        strokeCountDown.setVisibility(View.VISIBLE);
                        // Hiding the button until the timer's onFinish blocks a second SMS request
                        // during the countdown.
                        identifyCode_get.setVisibility(View.INVISIBLE);

                        //发送获取验证码请求
                        doGetMsg();
                        countDown = COUNT_DOWN;// 60
                        strokeCountDown.mySetText(countDown + "s");
                        // The label is driven by the countDown field rather than
                        // millisUntilFinished; with COUNT_DOWN at 60 the timer runs 60000 ms and
                        // each roughly one-second tick takes one off the shown value.
                        countDownTimer = new CountDownTimer(countDown * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                countDown--;
                                strokeCountDown.mySetText(countDown + "s");
                            }

                            @Override
                            public void onFinish() {
                                // On finish the label is cleared and the code button comes back so
                                // the user can request a new SMS.
                                strokeCountDown.mySetText(null);
                                identifyCode_get.setVisibility(View.VISIBLE);
                                strokeCountDown.setVisibility(View.INVISIBLE);
                            }
                        }.start();
                    }


                }
                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still run.
                return false;
            }
        });

        yes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    yes.setBackgroundResource(R.drawable.confirm_btn_down_3x);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    yes.setBackgroundResource(R.drawable.confirm_btn_3x);

                    // Phone and code are checked together; nothing is sent when the check returns
                    // false.
                    boolean b = PhoneAndVtfCheck.checkPhoneAndCode(ChangeUserActivity.this, phoneNumber_input.getText().toString(), identifyCode_input.getText().toString());
                    if (b) {
                        // Hides the soft keyboard before the login request so dialogs and toasts
                        // are not covered.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        doPostMsg();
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

    /**
     * Builds a signed SMS request and runs it on a new thread, reading the phone input from that
     * thread.
     */
    public void doGetMsg() {

        new Thread(new Runnable() {
            public void run() {
                phoneNum = phoneNumber_input.getText().toString();
                //生成请求签名
                String strToMd5 = "key=YOUR_SMS_SIGN_KEY&mobile=" + phoneNum + "&types=login";
                String getMd5 = MD5.md5(strToMd5);
                // No request is made when md5 returns null, and the user gets no message in that
                // case.
                if (!(getMd5 == null) && !(getMd5 == "")) {
                    // The SSO base URL comes from app metadata; without it the request is silently
                    // skipped.
                    String defaultUrl = BaseApp.getMetaData("ssoUrl");
                    if (!(defaultUrl == null) && !(defaultUrl == "")) {

                        String url = defaultUrl + "/tlogin/api/sendMessage?mobile=" + phoneNum + "&types=login&sign=" + getMd5;

                        H.doGet(url, new HCallback.HCacheCallback() {

                            @Override
                            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                                System.out.println("data:" + data);
                                if (!TextUtils.isEmpty(data)) {

                                    UserBean userBean = new UserBean();
                                    userBean = parsingJson(data);
                                    String showMsg = null;
                                    boolean isUnBindErrCode = false;
                                    // Code 0 only toasts success; any code not listed leaves
                                    // showMsg null, so no dialog appears.
                                    switch (userBean.getCode()) {
                                        case 0:
                                            Toast.makeText(ChangeUserActivity.this, "获取验证码请求发送成功", Toast.LENGTH_LONG).show();
                                            break;
                                        case 1:
                                            showMsg = "服务器错误";
                                            break;
                                        case 2:
                                            showMsg = "手机号码错误";
                                            break;
                                        case 3:
                                            // Code 3 is the only case flagged here, which makes
                                            // the dialog below open with its third argument true
                                            // instead of false.
                                            isUnBindErrCode = true;
                                            showMsg = "该手机未绑定，请先绑定手机哦~";
                                            break;
                                        case 4:
                                            showMsg = "参数错误";
                                            break;
                                        case 5:
                                            showMsg = "验证码已被使用";
                                            break;
                                        case 7:
                                            showMsg = "验证码已发送，请稍后再试";
                                            break;
                                        case 10:
                                            showMsg = "验证码错误";
                                            break;
                                        case 13:
                                            showMsg = "签名错误";
                                            break;
                                    }

                                    // At most one of this block and the next runs, chosen by
                                    // isUnBindErrCode, whenever a message was set.
                                    if (!(null == showMsg) && !isUnBindErrCode) {
                                        SimpleDialog dialog = new SimpleDialog(ChangeUserActivity.this, showMsg, false);
                                        dialog.show();
                                    }

                                    if (!(null == showMsg) && isUnBindErrCode) {
                                        SimpleDialog dialog = new SimpleDialog(ChangeUserActivity.this, showMsg, true);
                                        dialog.show();
                                    }
                                }
                            }

                            @Override
                            public void onError(CBase c, String cache, Throwable err) throws Exception {
                                // A network failure logs the error and shows a fixed dialog,
                                // whatever the cause.
                                BaseApp.mlog("err:", err.toString());
                                SimpleDialog dialog = new SimpleDialog(ChangeUserActivity.this, "请求验证码短信失败，请检查网络设置", false);
                                dialog.show();
                            }

                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and posts source, phone and pcode as form arguments to the
     * code-login endpoint.
     */
    public void doPostMsg() {
        phoneNum = phoneNumber_input.getText().toString();
        String pcode = identifyCode_input.getText().toString();

        final String defaultUrl = BaseApp.getMetaData("ssoUrl");
        if (!(defaultUrl == null) && !(defaultUrl == "")) {

            String url = defaultUrl + "/sso/api/loginByCode";
            H.doPost(url, Args.A("source", "ANDROID").A("phone", phoneNum).A("pcode", pcode), new HCallback.HCacheCallback() {

                @Override
                public void onSuccess(CBase c, HResp res, String data) throws Exception {
                    if (!TextUtils.isEmpty(data)) {

                        UserBean userBean = new UserBean();
                        userBean = parsingJson(data);
                        String showMsg = null;
                        switch (userBean.getCode()) {
                            case 0:
                                userBean.assign();
                                // Code 0 counts as a login only when nickname, token and id are
                                // all non-empty; otherwise a short failure toast is shown and the
                                // screen stays open.
                                if (!(userBean.getNickName().isEmpty())
                                        && !(userBean.getToken().isEmpty())
                                        && !(userBean.getId().isEmpty())) {
                                    // Stores the parsed user together with the raw JSON, saves the
                                    // phone, clears the notice-relation flag and then closes the
                                    // screen.
                                    UserModel.getInstance().updateUserbean(getApplicationContext(), userBean, data, false); //登陆成功更新数据
                                    UserModel.getInstance().setLocalUserDataPhone(getApplicationContext(), userBean.getPhoneNumber());
                                    Utils.setIsRegNoticRelation(getApplicationContext(), false);
                                    finish();
                                    // The toast is shown after finish(); the activity context is
                                    // still usable for it at this point.
                                    Toast.makeText(ChangeUserActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, "用户登录失败", Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case 1:
                                showMsg = "参数错误";
                                break;
                            case 2:
                                showMsg = "手机号错误";
                                break;
                            case 5:
                                showMsg = "验证码已被使用";
                                break;
                            case 3:
                                showMsg = "登录失败";
                                break;
                            case 9:
                                showMsg = "验证码错误";
                                break;
                            case 10:
                                showMsg = "用户被禁用";
                                break;
                            case 11:
                                showMsg = "用户被删除";
                                break;
                            // Codes 12 and 301 share the same retry message.
                            case 12:
                            case 301:
                                showMsg = "数据异常，请退出应用重试";
                                break;
                            case 13:
                                showMsg = "需要先验证登陆手机";
                                break;
                        }
                        // Any mapped error code shows a dialog with the false flag; unmapped codes
                        // show nothing.
                        if (null != showMsg) {
                            SimpleDialog dialog = new SimpleDialog(ChangeUserActivity.this, showMsg, false);
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onError(CBase c, String cache, Throwable err) throws Exception {
                    // A failed request shows a fixed network message regardless of the error.
                    SimpleDialog dialog = new SimpleDialog(ChangeUserActivity.this, "手机验证登录失败，请检查网络设置", false);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Static helper that maps a reply onto UserBean with Gson; a null input becomes an empty
     * string, and Gson returns null for empty input, so both callers pass only non-empty text.
     */
    public static UserBean parsingJson(String data) {
        String s = (data == null) ? "" : data;
        Gson gson = new Gson();
        UserBean userBean = new UserBean();
        userBean = gson.fromJson(s, UserBean.class);
        return userBean;
    }

    /**
     * Only result code 401 coming back from BindPhoneNumberActivity closes this screen; every
     * other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BindPhoneNumberActivity.REQUEST_CODE) {
            switch (resultCode) {
                case 401:
                    finish();
                    break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guards against running before initView has found the layout.
        if (rl_thirdLogin != null) {
            isLoginWeChat = Utils.getIsLoginWeChat(getApplicationContext());
            if (isLoginWeChat) {
                if (rl_thirdLogin.getVisibility() == View.VISIBLE) {
                    rl_thirdLogin.setVisibility(View.INVISIBLE);
                }
            }

            if (WXEntryActivity.WX_LOGIN_SUCCESS) {
                // The static flag is cleared before finishing so that a later visit to this screen
                // is not closed by the same WeChat login.
                WXEntryActivity.WX_LOGIN_SUCCESS = false;
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so no tick updates views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Empty or null tips are dropped instead of showing a blank toast.
     */
    private void showToast(String tip) {
        if (TextUtils.isEmpty(tip)) {
            return;
        }

        Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
    }
}
