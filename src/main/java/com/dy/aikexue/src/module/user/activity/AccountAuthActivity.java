/*
 * Full-screen screen that hosts a "bind account" page and two login pages in one container,
 * switched by a radio group. The extras selectType and isBack are bound into fields by the base
 * class. onCreate always shows the bind page first, then moves to a login page if
 * TYPE_SELECT_LOGIN was requested, and hides the toolbar's back icon when isBack is false. Phone
 * and account login fragments are created lazily and cached. mIsPhoneLogin remembers which login
 * page was last shown, so reselecting the login tab, or clicking the switch link inside a
 * fragment, goes to the right one.
 */
package com.dy.aikexue.src.module.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.fragment.ChangeAccountFragment;

/**
 * 绑定账号、更换账号
 */
public class AccountAuthActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    //value selectType
    // 默认选择的类型
    public static final String VALUE_SELECT_TYPE = "selectType";
    //value isBack 是否有返回按钮
    public static final String VALUE_IS_BACK = "isBack";
    //value selectType login
    public static final int TYPE_SELECT_LOGIN = 1;
    // value selectType bind
    public static final int TYPE_SELECT_BIND = 2;


    // 是否为打开了acitivity
    public static boolean IS_SHOW_OUT_LOGIN_ACTIVITY = false;

    /**
     * Filled from VALUE_SELECT_TYPE; matched against TYPE_SELECT_LOGIN in initJumpData.
     */
    @BundleBind(VALUE_SELECT_TYPE)
    private int mDefaultSelectType;
    @BundleBind(VALUE_IS_BACK)
    private boolean mIsBack;


    private RadioGroup mRg;
    private ChangeAccountFragment mPhoneLoginFragment;
    private ChangeAccountFragment mAccountLoginFragment;
    /**
     * Starts true, so the first visit to the login tab shows phone login.
     */
    private boolean mIsPhoneLogin = true;
    private AKXToolBar mToolbar;
    private AppBarLayout mAppBarLayout;


    /**
     * Builds the intent whose extras fill mDefaultSelectType and mIsBack, for example
     * getJumpIntent(ctx, TYPE_SELECT_LOGIN, false) to open on login with no way back.
     */
    public static Intent getJumpIntent(Context context, int type, boolean isBack){
        Intent intent = new Intent(context,AccountAuthActivity.class);
        intent.putExtra(VALUE_SELECT_TYPE,type);
        intent.putExtra(VALUE_IS_BACK, isBack);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_account_auth);
        initView();
        initListener();
        // The bind fragment goes in before initJumpData, so it is what shows unless a login tab is
        // then checked.
        setupBindFragment();
        init();
        initJumpData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag whenever this activity is destroyed.
        IS_SHOW_OUT_LOGIN_ACTIVITY = false;
    }

    public int getDefaultSelectType(){
        return mDefaultSelectType;
    }

    private void initView() {
        mRg = (RadioGroup) findViewById(R.id.rg);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mToolbar = (AKXToolBar) findViewById(R.id.toolBar);
    }

    private void initListener(){
        mRg.setOnCheckedChangeListener(this);
    }

    private void init(){
        // The activity is full screen, so on API 20 and up the toolbar is pushed down by the
        // status-bar height to stay clear of it. The cast requires the toolbar's parent to be a
        // CollapsingToolbarLayout.
        if(Build.VERSION.SDK_INT>=20){
            CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) mToolbar.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusHeight(this),0,0);
            mToolbar.setLayoutParams(layoutParams);
        }
    }

    private void initJumpData(){
        if(mDefaultSelectType == TYPE_SELECT_LOGIN){
            // Checks the second child of the group; the resulting onCheckedChanged call replaces
            // the bind fragment with the login fragment.
            RadioButton ra = (RadioButton) mRg.getChildAt(1);
            ra.setChecked(true);
        }
        if(!mIsBack){
            mToolbar.setNavigationIcon(null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The && binds first: when isBack is false the back key is consumed (true) and never
        // reaches super, so the user cannot leave with it. Other keys, and the back key when
        // isBack is true, take the normal path.
        return !mIsBack&&event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    /**
     *  设置绑定账号的fragment
      */
    private void setupBindFragment(){
        // A new bind fragment is created on every call, unlike the two login fragments, which are
        // reused.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentLayout, ChangeAccountFragment.newFragment("bind"))
                .commit();
    }

    /**
     *  设置手机登陆的fragment
     */
    private void setupPhoneLoginFragment(){
        mIsPhoneLogin = true;
        if(mPhoneLoginFragment == null){
            // The switch listener lets the fragment ask the activity to move between phone and
            // account login.
            mPhoneLoginFragment = ChangeAccountFragment.newFragment("login");
            mPhoneLoginFragment.setOnClickSwitchLoginMethod(new SwitchLoginMethodListener());
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentLayout,mPhoneLoginFragment)
                .commit();
    }

    /**
     *  设置账户登陆的fragment
     */
    private void setupAccountLoginFragment(){
        mIsPhoneLogin = false;
        if(mAccountLoginFragment == null){
            mAccountLoginFragment =
                    ChangeAccountFragment.newFragment("accountLogin");
            mAccountLoginFragment.setOnClickSwitchLoginMethod(new SwitchLoginMethodListener());
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentLayout,mAccountLoginFragment)
                .commit();
    }



    @Override
    protected boolean isFullscreen() {
        return true;
    }

    /**
     * 选择事件
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.ra1){
            setupBindFragment();
        }
        else if(checkedId == R.id.ra2){
            // Reopens whichever login page was shown last, as tracked by mIsPhoneLogin.
            if(mIsPhoneLogin){
                setupPhoneLoginFragment();
            }
            else {
                setupAccountLoginFragment();
            }

        }
    }

    class SwitchLoginMethodListener implements ChangeAccountFragment.OnClickSwitchLoginMethod{
        @Override
        public void switchMethod() {
            // Flips to the other login page; each setup method updates mIsPhoneLogin itself.
            if(mIsPhoneLogin){
                setupAccountLoginFragment();
            }
            else{
                setupPhoneLoginFragment();
            }
        }
    }


}
