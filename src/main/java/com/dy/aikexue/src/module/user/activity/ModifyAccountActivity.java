/*
 * Changes the logged-in user's password. onClick reads the three fields and authFrom validates
 * them; only then is changePassword sent with the old password, the confirmed new password and the
 * SSO token. ObsChangePwd shows loading during the call. On success it writes the new password
 * into the SSO user data, passes that data to SSO.updateUsrInfo and closes the screen after one
 * second; on error it shows a message.
 */
package com.dy.aikexue.src.module.user.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;

public class ModifyAccountActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEdOldPwd;
    private EditText mEdNewPwd;
    private EditText mEdNewPwdConfirm;
    private Button mBtSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_modify_account);
        initView();
        initListener();
    }

    private void initView() {
        mEdOldPwd = (EditText) findViewById(R.id.edOldPwd);
        mEdNewPwd = (EditText) findViewById(R.id.edNewPwd);
        mEdNewPwdConfirm = (EditText) findViewById(R.id.edNewPwdConfirm);
        mBtSubmit = (Button) findViewById(R.id.btSubmit);
    }

    private void initListener() {
        mBtSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String oldPwd = mEdOldPwd.getText().toString();
        String newPwd = mEdNewPwd.getText().toString();
        String newPwdConfirm = mEdNewPwdConfirm.getText().toString();
        // Every click on this listener lands here, and only the submit button is registered.
        boolean is = authFrom(oldPwd, newPwd, newPwdConfirm);
        if (is){
            // Once authFrom passes, newPwdConfirm equals newPwd, so sending either gives the same
            // value.
            HttpDataGet<CommonBean> mDataGet = AKXApiServer.api().changePassword(oldPwd, newPwdConfirm, SSO.getToken());
            mDataGet.register(new ObsChangePwd(newPwdConfirm));
            mDataGet.execute();
        }
    }

    class ObsChangePwd extends ObserverAdapter<CommonBean>{
        private String newPwd;

        public ObsChangePwd(String newPwd) {
            this.newPwd = newPwd;
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            // The new password is written into the in-memory user object before SSO.updateUsrInfo
            // receives it, so the data handed over already holds the new password.
            SSO.getUsrData().getUsr().setPwd(newPwd);
            SSO.updateUsrInfo(SSO.getUsrData());
            showSnackBarShort("修改密码成功");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ModifyAccountActivity.this.finish();
                }
            }, 1000);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Code 10 is shown as a wrong old password, and an empty message falls back to
            // "修改密码失败".
            if (code==10){
                msg = "旧密码错误";
            }
            if (TextUtils.isEmpty(msg)){
                msg = "修改密码失败";
            }
            showSnackBarShort(msg);

        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoadingDialog();
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }
    }
    /**
     * The rules apply in order and the first failure wins: the old password must be present with
     * at least 6 characters, the new password likewise, and the confirmation must be present and
     * equal the new one. For example, old "12345" stops at the length rule, and new "abcdef" with
     * confirmation "abcdeg" fails the equality rule. The confirmation needs no length check of its
     * own, since it has to equal the new password.
     */
    private boolean authFrom(String oldPwd, String newPwd, String newPwdConfirm) {
        boolean is = false;
        if (TextUtils.isEmpty(oldPwd)){
            showSnackBarShort("旧密码不能为空");
        }else if (oldPwd.length()<6){
            showSnackBarShort("旧密码长度需大于6个字符");
        }else if (TextUtils.isEmpty(newPwd)){
            showSnackBarShort("新密码不能为空");
        }else if (newPwd.length()<6){
            showSnackBarShort("新密码长度需大于6个字符");
        }else if (TextUtils.isEmpty(newPwdConfirm)){
            showSnackBarShort("确认密码不能为空");
        }else if (!newPwd.equals(newPwdConfirm)){
            showSnackBarShort("确认密码和新密码不相同");
        }else {
            is = true;
        }
        return is;
    }

}
