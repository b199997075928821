/*
 * Phone-code login, username/password login and phone binding share one screen, chosen by the
 * "type" argument read into mType. init wires the views, then setTvGetStatus switches the form to
 * account mode when needed and restores any running 60-second resend countdown from the send time
 * saved by ServerUtil. Taps reach onClick, which checks the fields with judgeForm and sends the
 * request matching mType; the ObsLogin, ObsBind and ObsCode observers show the results. WeChat
 * login or binding goes through BindWxHelper, and its outcome comes back through the two @Mark
 * methods. The countdown TimerTask runs off the main thread and hands each tick to the handler
 * field, which updates the get-code button.
 */
package com.dy.aikexue.src.module.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.FormAuth;
import com.dy.aikexue.csdk.util.ServerUtil;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.home.activity.AKXMainActivity;
import com.dy.aikexue.src.module.pay.helper.BindWxHelper;
import com.dy.aikexue.src.module.user.activity.ChangeAccountActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeAccountFragment extends BaseFragment implements View.OnClickListener {

    //参数 type：绑定 bind，验证码登陆 login，账号密码登陆 accountLogin
    private static final String VALUE_TYPE = "type";

    public static final String TYPE_BIND = "bind";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_ACCOUNT_LOGIN = "accountLogin";

    /**
     * @param type {@link #TYPE_BIND} {@link #TYPE_LOGIN} {@link #TYPE_ACCOUNT_LOGIN}
     */
    public static Bundle getBundle(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_TYPE, type);
        return bundle;
    }

    public static ChangeAccountFragment newFragment(String type) {
        ChangeAccountFragment fragment = new ChangeAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set by a host that swaps login fragments itself; when it is null, tapping tvType restarts
     * ChangeAccountActivity with the other type instead.
     */
    private OnClickSwitchLoginMethod mOnClickSwitchLoginMethod;

    /**
     * 切换登录方式（验证码/账号密码）的回调
     */
    public interface OnClickSwitchLoginMethod {
        void switchMethod();
    }

    public void setOnClickSwitchLoginMethod(OnClickSwitchLoginMethod listener) {
        mOnClickSwitchLoginMethod = listener;
    }

    private Button mTvSwitch;
    private EditText mEdUser;
    private EditText mEdCode;
    private Button mTvGet;
    private ImageView mImgWx;
    private ProgressBar mProgress;
    private TextView mTvPhone;
    private TextView mTvCode;
    private TextView mTvOther;
    private TextView mTvType;
    private View mOtherLayout;
    /**
     * Read unchecked with equals() in several places, so the arguments must hold one of the three
     * TYPE_ values before init runs.
     */
    @BundleBind(VALUE_TYPE)
    private String mType;
    private BindWxHelper mBindWxHelper;
    /**
     * Only the Timer created by the latest setTvGetStatus call is kept here, and it is what
     * CountDownTimer and onDestroy cancel.
     */
    private Timer mTimer;

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_changea_account;
    }

    @Override
    protected void init() {
        // setTvGetStatus must run after initView, because it writes to the views that initView
        // looks up.
        initView();
        initListener();
        setTvGetStatus();
        intViewData();
    }

    private void initView() {
        mTvSwitch = (Button) findViewById(R.id.imgSwitch);
        mEdUser = (EditText) findViewById(R.id.edUsr);
        mEdCode = (EditText) findViewById(R.id.edCode);
        mTvGet = (Button) findViewById(R.id.tvGet);
        mImgWx = (ImageView) findViewById(R.id.imgWX);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mTvPhone = (TextView) findViewById(R.id.tvPhone);
        mTvCode = (TextView) findViewById(R.id.tvCode);
        mTvOther = (TextView) findViewById(R.id.tvOther);
        mOtherLayout = findViewById(R.id.otherLayout);

        mTvType = (TextView) findViewById(R.id.tvType);
    }

    private void initListener() {
        mTvGet.setOnClickListener(this);
        mTvSwitch.setOnClickListener(this);
        mImgWx.setOnClickListener(this);
        mTvType.setOnClickListener(this);
    }

    private void intViewData() {
        if (mType.equals(TYPE_BIND)) {
            mTvOther.setText("其他方式绑定");
            mTvType.setVisibility(View.GONE);
        }

        if (mType.equals(TYPE_LOGIN)) {
            mTvType.setText("账号密码登陆");
        } else if (mType.equals(TYPE_ACCOUNT_LOGIN)) {
            mTvType.setText("手机登陆");
        }
    }

    private void setTvGetStatus() {
        // Account mode turns the two fields into username and password and hides the code button;
        // the countdown check below still runs in every mode.
        if (mType != null && mType.equals(TYPE_ACCOUNT_LOGIN)) {
            mEdUser.setHint("请输入你的用户名/手机号");
            mEdCode.setHint("请输入你的6-16位密码，区分大小写");
            mEdUser.setInputType(InputType.TYPE_CLASS_TEXT);
            mEdCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mTvCode.setText("密码");
            mTvPhone.setText("账号");
            mTvGet.setVisibility(View.GONE);
        }
        long time = ServerUtil.getSendPhoneCodeTime(getContext());
        // If a code went out less than a minute ago, the button stays disabled and ticks start at
        // once. Example: sent 25 s ago, so the first tick shows 35.
        if (System.currentTimeMillis() - time < (60 * 1000)) {
            mTimer = new Timer();
            mTvGet.setEnabled(false);
            mTimer.schedule(new CountDownTimer(time), 0, 1000);
        } else {
            mTvGet.setEnabled(true);
            mTvGet.setText("获取验证码");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvGet) {
            //发送验证码
            sendCode();
        } else if (id == R.id.imgSwitch) {
            //绑定、登陆点击确定
            clickOK();
        } else if (id == R.id.imgWX) {
            //其他登陆方式
            boolean is = SSO.getUsrData().isBindWx();
            if (is && isBind()) {
                showSnackBarShort("该账号已经绑定过微信");
            } else {
                if (mBindWxHelper == null) {
                    mBindWxHelper = new BindWxHelper(getContext(), isBind());
                }
                mBindWxHelper.auth();
            }
        } else if (id == R.id.tvType) {
            // Bind mode hides tvType in intViewData, so this branch only reacts in the two login
            // modes.
            if (!mType.equals(TYPE_BIND)) {
                // Inside AccountAuthActivity the host swaps the login fragment itself.
                if (mOnClickSwitchLoginMethod != null) {
                    mOnClickSwitchLoginMethod.switchMethod();
                    return;
                }
                // Opens a new activity set to the other login type, then finishes this one.
                if (mType.equals(TYPE_LOGIN)) {
                    getActivity().startActivity(ChangeAccountActivity.getJumpIntent(getContext(), TYPE_ACCOUNT_LOGIN, true));
                } else {
                    getActivity().startActivity(ChangeAccountActivity.getJumpIntent(getContext(), TYPE_LOGIN, true));
                }
                getActivity().finish();
            }
        }

    }

    private boolean isBind() {
        return mType != null && mType.equals(TYPE_BIND);
    }

    private void sendCode() {
        String phone = mEdUser.getText().toString();
        // judgeForm(false) checks only the user field, because no code exists yet before it is
        // sent.
        boolean is = judgeForm(false);
        if (!is) {
            return;
        }

        // mType goes both into the request and into the signature, so the server can tell a login
        // code from a bind code.
        HttpDataGet<CommonBean> dataGet = AKXApiServer.api().sendMessage(ServerUtil.SIGNATURE_CODE, phone,
                mType, ServerUtil.phoneCodeSign(phone, mType));
        dataGet.register(new ObsCode());
        dataGet.execute();
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }


    /**
     * A no-argument Handler posts to the looper of the thread that builds the fragment, which
     * moves TimerTask ticks off the timer thread before views are touched. what 2 carries the
     * seconds left as a String, and what 1 means the minute is over.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                mTvGet.setText(msg.obj == null ? "" : (String) msg.obj);
            } else if (msg.what == 1) {
                // Calling setTvGetStatus again re-enables the button and restores its label,
                // because by now a minute has passed since the saved send time.
                setTvGetStatus();
            }

        }
    };

    /**
     * Runs once per second on the Timer thread, and sends messages only through handler.
     */
    class CountDownTimer extends TimerTask {

        long countDownTime;

        public CountDownTimer(long time) {
            countDownTime = time;
        }

        @Override
        public void run() {
            // The time since the send is counted from the saved timestamp, not from when the task
            // was scheduled, so a recreated fragment keeps the same countdown.
            long mm = System.currentTimeMillis() - countDownTime;
            if (mm > (60 * 1000)) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                handler.sendEmptyMessage(1);
            } else {
                // Remaining milliseconds are divided down to whole seconds. Example: 42,300 ms
                // left gives "42"; at exactly 60,000 ms elapsed m is 0 and the label reads "0"
                // before the next tick ends the countdown.
                long m = (60 * 1000) - mm;
                long ms = 0;
                if (m != 0) {
                    ms = m / 1000;
                }
                Message message = new Message();
                message.obj = String.valueOf(ms);
                message.what = 2;
                handler.sendMessage(message);
            }
        }
    }

    private void clickOK() {
        // judgeForm(true) also checks the code or password, with rules that depend on mType.
        boolean is = judgeForm(true);
        if (!is) {
            return;
        }
        String code = mEdCode.getText().toString();
        String phone = mEdUser.getText().toString();
        if (mType.equals(TYPE_BIND)) {
            //绑定手机号
            bindPhone(phone, code);
        } else if (mType.equals(TYPE_LOGIN)) {
            //登陆
            login(phone, code);
        } else if (mType.equals(TYPE_ACCOUNT_LOGIN)) {
            loginAccount(phone, code);
        }
    }

    private void loginAccount(String usr, String pwd) {
        HttpDataGet<LoginBean> http = AKXApiServer.api().login(usr, pwd);
        http.register(new ObsLogin());
        http.execute();
    }

    private void login(String phone, String code) {
        HttpDataGet<LoginBean> dataGet = AKXApiServer.api().loginByCode(phone, code);
        dataGet.register(new ObsLogin());
        dataGet.execute();
    }

    private void startHomeActivity() {
        Intent intent = new Intent(getContext(), AKXMainActivity.class);
        startActivity(intent);
    }

    /**
     * Shared by both login paths. onBegin and onComplete show and hide the loading UI, and success
     * replaces the SSO user before opening the home screen.
     */
    class ObsLogin extends ObserverAdapter<LoginBean> {
        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Error code 9 is shown with a fixed wrong-code message in place of the server's text;
            // an empty message falls back to a generic login-failed text.
            if (code == 9) {
                msg = "验证码错误";
            }
            if (TextUtils.isEmpty(msg)) {
                msg = "登陆失败";
            }

            showSnackBarShort(msg + "");
        }

        @Override
        public void onNext(LoginBean loginBean) {
            super.onNext(loginBean);
            // The user is switched before the home activity starts, so that screen opens with the
            // new login.
            SSO.switchUsr(loginBean.getData());
            startHomeActivity();
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoadingDialog();
        }
    }

    private void bindPhone(String phone, String code) {
        HttpDataGet<CommonBean> dataGet = AKXApiServer.api().bindPhone(phone, code, SSO.getToken());
        dataGet.register(new ObsBind(phone));
        dataGet.execute();
    }

    @Mark(value = "wxBindSuccess2017.07.27")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $bindWxSuccess$() {
        if (isBind()) {
            showSnackBarShort("绑定成功");
        } else {
            startHomeActivity();
        }
    }

    @Mark(value = "wxBindError2017.07.27")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $bindWxError$(String msg) {
        showSnackBarShort(msg);
    }

    class ObsCode extends ObserverAdapter<CommonBean> {
        @Override
        public void onBegin() {
            super.onBegin();
            // The button is disabled while the request is pending, so repeated taps can't send
            // more codes; only onError enables it again.
            mTvGet.setEnabled(false);
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            // The send time must be saved before setTvGetStatus, which reads it back to start the
            // 60-second countdown.
            ServerUtil.saveSendPhoneCodeTime(getContext(), System.currentTimeMillis());
            showSnackBarShort("验证码发送成功");
            setTvGetStatus();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Code 3 gets a fixed already-registered-or-bound message in place of the server's
            // text.
            if (code == 3) {
                msg = "手机已注册或被绑定";
            }
            if (TextUtils.isEmpty(msg)) msg = "获取验证码失败";
            showSnackBarShort("" + msg);
            mTvGet.setEnabled(true);
        }
    }

    class ObsBind extends ObserverAdapter<CommonBean> {

        /**
         * The phone is kept from the request, because on success it is written into the SSO user
         * data.
         */
        private String mPhone;

        public ObsBind(String phone) {
            this.mPhone = phone;
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoadingDialog();
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            // The cached user gets the new phone, is persisted through updateUsrInfo, and then the
            // host activity closes.
            SSO.getUsrData().setBindPhone(mPhone);
            SSO.updateUsrInfo(SSO.getUsrData());
            showSnackBarShort("绑定手机成功");
            getActivity().finish();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            if (code == 9) {
                msg = "验证码错误";
            }
            if (TextUtils.isEmpty(msg)) {
                msg = "验证码验证失败";
            }

            showSnackBarShort("" + msg);
        }
    }


    /**
     * Checks fields in order and shows the first error only. In account mode the user field skips
     * the mobile-number check, so "abc" passes. Example: password "12345" fails as too short,
     * while a 6-to-16-character password passes. In code modes the code must be exactly 6
     * characters.
     */
    private boolean judgeForm(boolean isCode) {

        String phone = mEdUser.getText().toString();
        String code = mEdCode.getText().toString();
        boolean is = FormAuth.isRightMobilePhone(phone);
        boolean isAccountLogin = mType.equals(TYPE_ACCOUNT_LOGIN);

        if (TextUtils.isEmpty(phone)) {
            showSnackBarShort(isAccountLogin ? "账号不能为空" : "手机号不能为空");
            return false;
        }

        if (!is && !isAccountLogin) {
            showSnackBarShort("请输入正确的手机号");
            return false;
        }

        // When sending a code, the empty code field is not checked.
        if (!isCode) return true;

        if (TextUtils.isEmpty(code)) {
            showSnackBarShort(isAccountLogin ? "密码不能为空" : "验证码不能为空");
            return false;
        }
        if (!isAccountLogin && (code.length() != 6)) {
            showSnackBarShort("请输入6位数验证码");
            return false;
        }

        if (isAccountLogin && (code.length() < 6 || code.length() > 16)) {
            if (code.length() < 6) {
                showSnackBarShort("密码不能少于6个字符");
            } else {
                showSnackBarShort("密码不能多于16个字符");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the TimerTask, so it no longer posts to handler after the fragment is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mBindWxHelper != null) {
            // Releases what BindWxHelper registered for the WeChat callback.
            mBindWxHelper.unBind();
        }
    }
}
