/*
 * Hosts ChangeAccountFragment for phone login, account login or phone binding, chosen by the
 * "type" extra. getJumpIntent writes the "type" and "back" extras that the @BundleBind fields
 * name. init then sets the toolbar and switch text from them and adds the fragment. When "back" is
 * false, the navigation icon is removed and the back key is swallowed.
 */
package com.dy.aikexue.src.module.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.fragment.ChangeAccountFragment;

public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener {
    private static final String VALUE_TYPE = "type";
    private static final String VALUE_BACK = "back";
    private Toolbar mToolbar;
    @BundleBind(VALUE_BACK)
    private boolean mIsBack;
    private TextView mTvSwitch;
    @BundleBind(VALUE_TYPE)
    private String mType;



    /**
     * For example, AccountSecurityActivity passes ("bind", true) to bind a phone and ("login",
     * true) to switch account.
     */
    public static Intent getJumpIntent(Context context, String type, boolean isBack) {
        Intent intent = new Intent(context, ChangeAccountActivity.class);
        intent.putExtra(VALUE_TYPE, type);
        intent.putExtra(VALUE_BACK, isBack);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_account);
        initView();
        initListener();
        init();
    }

    private void init() {
        if (!mIsBack) {
            mToolbar.setNavigationIcon(null);
        }
        // For "bind" the switch text is hidden, though the else branch below still sets it to
        // "手机登陆".
        if (mType!=null && mType.equals("bind")  ) {
            mToolbar.setTitle("绑定手机");
            mTvSwitch.setVisibility(View.GONE);
        }

        //根据这个type去设置切换账号还是切换登录
        if (mType!=null && mType.equals("login")  ) {
            mTvSwitch.setText("账号登陆");
        }else {
            mTvSwitch.setText("手机登陆");
        }

        // The fragment is added only when the container is empty, so a second fragment is not
        // stacked when one is already present, as after the activity is recreated.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFragment) == null) {
            ChangeAccountFragment fragment = ChangeAccountFragment.newFragment(mType);
            getSupportFragmentManager().beginTransaction().add(R.id.contentFragment, fragment).commit();
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar);
        mTvSwitch = (TextView) findViewById(R.id.tvSwitch);
    }

    private void initListener() {
        mTvSwitch.setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming the key here blocks back navigation entirely while mIsBack is false.
        if (!mIsBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void findToolbar() {
        if (mIsBack) {
            super.findToolbar();
        }
    }

    @Override
    public void onClick(View v) {
        // The switch text toggles between "login" and "accountLogin" by starting a new instance of
        // this screen and finishing this one. The new intent always passes isBack as true. Any
        // other type, including null, does nothing.
        if ("login".equals(mType)){
            //账号登陆
            startActivity(getJumpIntent(this,"accountLogin",true));
            this.finish();
        }else if ("accountLogin".equals(mType)){
            //手机登陆
            startActivity(getJumpIntent(this,"login",true));
            this.finish();
        }

    }
}
