/*
 * Collects feedback text and optional phone, QQ and Wx contacts, checks them, and posts them with
 * the SSO token through AKXApiServer.api().feedBack. ObsFeedBack shows a loading view while the
 * request runs, shows the no-network state on error and passes each result to handleResult. Result
 * code 0 shows thanks and closes the screen 1.5 seconds later. Code 13015 reports the length
 * limit, and other codes show the server message.
 */
package com.dy.aikexue.src.module.user.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aldeza.obs.data.DataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.FeedBackBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends BaseActivity {

    EditText etContent;
    EditText etPhone;
    EditText etQQ;
    EditText etWeChat;
    Button feedBtnConfirm;
    private DataGet mDataGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_feedback);
        // SOFT_INPUT_ADJUST_NOTHING keeps the layout from resizing or panning when the keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        init();
    }

    void init() {
        initView();
    }

    void initView() {
        etContent = (EditText) findViewById(R.id.rcp_fb_aty_et_content);
        etPhone = (EditText) findViewById(R.id.rcp_fb_aty_et_phone);
        etQQ = (EditText) findViewById(R.id.rcp_fb_aty_et_qq);
        etWeChat = (EditText) findViewById(R.id.rcp_fb_aty_et_weChat);
        feedBtnConfirm = (Button) findViewById(R.id.rcp_fb_aty_btn_confirm);
        feedBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rcp_fb_aty_btn_confirm) {
                    doFeedBack();
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: empty content, then length, then the token, so a tap shows at
     * most one message. For example, 301 characters of text fail the length check and no request
     * is sent.
     */
    void doFeedBack() {
        String feedPhone = etPhone.getText().toString();
        String feedQQ = etQQ.getText().toString();
        String feedWechat = etWeChat.getText().toString();
        String feedContent = etContent.getText().toString();

        // length counts UTF-16 chars; the trimmed check rejects content made only of whitespace.
        if (feedContent.trim().length() <= 0) {
            showSnackBarShort("请输入有效的反馈内容");
        } else if (feedContent.length() > 300) {
            showSnackBarShort("长度限制不超过300字哦！");
        } else {

            FeedBackBean feedBack = new FeedBackBean();
            FeedBackBean.ContactBean contact = new FeedBackBean.ContactBean();
            // Empty contact fields are left unset on ContactBean rather than filled with empty
            // strings.
            if (feedQQ.length() > 0) {
                contact.setQq(feedQQ);
            }
            if (feedPhone.length() > 0) {
                contact.setPhone(feedPhone);
            }
            if (feedWechat.length() > 0) {
                contact.setWeixin(feedWechat);
            }
            feedBack.setContact(contact);
            feedBack.setContext(feedContent);
            String token = SSO.getToken();
            // A null or empty token stops before any request is made and asks the user to log in
            // again.
            if (token != null && !token.equals("")) {
                mDataGet = AKXApiServer.api().feedBack(token,feedBack);
                mDataGet.register(new ObsFeedBack());
                mDataGet.execute();
            } else {
                showSnackBarShort("用户身份已过期，请重新登陆");
            }

        }

    }

    /**
     * A null result changes nothing on screen.
     */
    void handleResult(CommonBean result){
        if(result!=null){
            switch (result.getCode()){
                case 0:
                    showSnackBarShort("提交成功！谢谢您的反馈意见");
                    // The task runs on the Timer's own thread after 1500 ms. The catch keeps an
                    // exception from finish() from skipping timer.cancel(), which ends that
                    // thread.
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {

                            try {
                                FeedbackActivity.this.finish();
                            }catch (Exception e){

                            }
                            timer.cancel();

                        }
                    };
                    timer.schedule(task,1500);
                    break;
                // Code 13015 shows a 300-character limit message, the same limit as the local
                // check in doFeedBack.
                case 13015:
                    showSnackBarShort("字数不能超过300个哦！");
                    break;
                default:{
                    // A null or empty server message shows nothing.
                    if(result.getMsg()!=null&&!result.getMsg().equals("")){
                        Toast.makeText(this,result.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    void clearText(){
        etContent.setText("");
        etPhone.setText("");
        etQQ.setText("");
        etWeChat.setText("");
    }

    class ObsFeedBack extends ObserverAdapter<CommonBean> {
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
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Every error shows the no-network state, whatever its code and message.
            showNoNet();
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            handleResult(commonBean);
        }
    }
}
