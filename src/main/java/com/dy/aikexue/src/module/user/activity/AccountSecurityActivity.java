/*
 * Shows the account-security screen with three rows: phone binding, account switching and password
 * change. onResume refreshes the shown phone number and shows the password row only when SSO
 * reports a login, so changes made on the screens this one opens appear on return. Clicks go to
 * ChangeAccountActivity with type "bind" or "login", or to ModifyAccountActivity. When the account
 * has neither a phone nor a Wx binding, the first switch tap shows a warning instead.
 */
package com.dy.aikexue.src.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    private View mRlSwitch;
    private View mRlPhone;
    private View mRlPwd;
    private AlertDialog mMsgDialog;
    private TextView mTvPhone;
    /**
     * This flag is cleared when the warning is shown, so the next tap on the switch row in this
     * instance goes straight to the login screen.
     */
    private boolean mIsFirstClickLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_account_security);
        initView();
        initListener();
    }

    private void initView() {
        mRlPhone = findViewById(R.id.rlPhone);
        mRlSwitch = findViewById(R.id.rlSwitch);
        mTvPhone = (TextView) findViewById(R.id.tvPhone);
        mRlPwd = findViewById(R.id.rlPwd);
    }

    private void initListener() {
        mRlPhone.setOnClickListener(this);
        mRlSwitch.setOnClickListener(this);
        mRlPwd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPhoneStatus();

        if (SSO.isLogin()) {
            mRlPwd.setVisibility (View.VISIBLE);
        } else {
            mRlPwd.setVisibility (View.GONE);
        }
    }

    /**
     * Each link of the user-data chain is checked for null; if any link is missing, phone stays ""
     * and the row shows "未绑定".
     */
    private void setPhoneStatus() {
        String phone = "";
        if (SSO.getUsrData() != null) {
            if (SSO.getUsrData().getUsr() != null) {
                if (SSO.getUsrData().getUsr().getAttrs() != null) {
                    if (SSO.getUsrData().getUsr().getAttrs().getPrivated() != null) {
                        phone = SSO.getUsrData().getUsr().getAttrs().getPrivated().getPhone();
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(
                phone)) {
            mTvPhone.setText(SSO.getUsrData().getUsr().getAttrs().getPrivated().getPhone());
            // A bound phone disables the row, so binding cannot be started again; an empty phone
            // enables it again.
            mRlPhone.setEnabled(false);
        } else {
            mRlPhone.setEnabled(true);
            mTvPhone.setText("未绑定");
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rlSwitch) {

            // When user data is null, the warning is skipped and the login screen opens directly.
            if (SSO.getUsrData() != null && !SSO.getUsrData().isBindPhone() && !SSO.getUsrData().isBindWx() && mIsFirstClickLogin) {
                //未绑定手机和微信时首次点击先提示数据会丢失
                mIsFirstClickLogin = false;
                showMsgDialog("当前账号未绑定微信或手机,更换账号会使当前游戏数据丢失。");
            } else {
                startActivity(ChangeAccountActivity.getJumpIntent(this, "login", true));
            }
        } else if (i == R.id.rlPhone) {
            startActivity (ChangeAccountActivity.getJumpIntent(this, "bind", true));

        } else if (i == R.id.rlPwd) {
            startActivity (new Intent(this, ModifyAccountActivity.class));
        }
    }

    private void showMsgDialog(String msg) {
        // The dialog is built once and reused, and each call only swaps the message.
        // setCanceledOnTouchOutside(false) stops taps outside from closing it. The negative button
        // has a null listener, so it only dismisses the dialog.
        if (mMsgDialog == null) {
            AlertDialog.Builder msgDialogBuilder = new AlertDialog.Builder(this);
            msgDialogBuilder.setTitle("提示");
            msgDialogBuilder.setNegativeButton("确认", null);
            mMsgDialog = msgDialogBuilder.create();
            mMsgDialog.setCanceledOnTouchOutside(false);
        }

        mMsgDialog.setMessage(msg);

        if (!mMsgDialog.isShowing()) {
            mMsgDialog.show();
        }
    }
}
