/*
 * Main screen that swaps three bottom-tab fragments inside one container and lays a splash view
 * and a reload view over them while the user session is set up. Each shown fragment is pushed on a
 * stack, and the back button walks that stack. The login and token-check callbacks from UserModel
 * hide the overlays when the session is ready, show the reload button when login fails, or open
 * ChangeUserActivity when the account is taken over. A connectivity receiver is registered in
 * onCreate and unregistered in onDestroy. The static fields let other code reach the live
 * instance, its badge, and a tab to jump to on the next resume.
 */
package com.dy.aikexue.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.fragment.FirstMainFragment;
import com.dy.aikexue.fragment.MyExamFragement;
import com.dy.aikexue.fragment.UserFragment;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.receiver.ConnectionChangeReceiver;
import com.dy.aikexue.view.RedPointView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.leakcanary.RefWatcher;

import java.util.Stack;

public class MainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Set in onCreate. onDestroy clears it only while it still points to this instance, so a newer
     * instance keeps its reference.
     */
    public static MainActivity activity;
    private Button testImg = null;

    public View reload;

    public View splash;
    
    private FragmentManager fragmentManager;
    
    /**
     * Top entry is the visible fragment. A tab can appear more than once: tab 1, tab 2, tab 1
     * leaves [first, exam, first].
     */
    private Stack<Fragment> fragmentStack;
    
    /**
     * When true, fragmentBack removes the popped fragment instead of hiding it. onCreate resets it
     * to false.
     */
    public boolean destroyCurFragment;
    
    /**
     * Badge drawn on the second tab button. It is nulled with the activity reference in onDestroy.
     */
    public static RedPointView imgPoint = null;
    
    /**
     * 底部导航按钮；
     */
    private SimpleDraweeView buttomBtn1,buttomBtn2,buttomBtn3;

    /**
     * 首页的Fragment
     */
    public Fragment firstMainFragment;
    /**
     * 我的考试界面的Fragment
     */
    public Fragment myexamFragment;
    /**
     * 个人中心
     */
    public Fragment userFragment;
    public Fragment CurFragment;
    /**
     * Equals the second tab's view id, so assigning it to JUMP_TO_FRAGMENT makes onResume run the
     * same path as tapping that tab.
     */
    public static final int JUMP_TO_MYEXAM_FRAGMENT=R.id.iv_btn2;
    /**
     * Pending tab view id read in onResume. -1 means no jump is pending.
     */
    public static int JUMP_TO_FRAGMENT=-1;
    
    /**
     * 记录当前选中页
     */
    int lastBtnIndex=-1;

    /**
     * 网络状态广播接收者
     */
	public ConnectionChangeReceiver netStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which it precedes here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        // The translucent status bar flag only exists from API 19 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        reload = findViewById(R.id.reload);
        splash = findViewById(R.id.rl_splash);
        destroyCurFragment = false;
        fragmentManager = getFragmentManager();
        fragmentStack = new Stack<Fragment>();
        fragmentStack.clear();
        // Login is asynchronous, and its callbacks later hide the overlays or reveal reload.
        // initView runs meanwhile, so the tabs exist underneath.
        initUsr();
        initView();
		IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		//初始化网络状态广播接受者对象
		netStatusReceiver = new ConnectionChangeReceiver();
        //注册Receiver
        registerReceiver(netStatusReceiver, filter);
        // Retries the full login. Success hides both overlays through mLoginResult.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initUsr();
            }
        });
    }



	public void showSplash(){

        splash.setVisibility(View.VISIBLE);
        reload.setVisibility(View.GONE);
    }



    public void finishGetUsr(){

        splash.setVisibility(View.GONE);
        reload.setVisibility(View.GONE);
    }

	/**
	 * Only reveals the reload button and leaves the splash visibility as it was.
	 */
	public void showReload(){

		reload.setVisibility(View.VISIBLE);
	}

    private void initView() {
    	buttomBtn1 = (SimpleDraweeView) findViewById(R.id.iv_btn1);
    	buttomBtn2 = (SimpleDraweeView) findViewById(R.id.iv_btn2);
    	buttomBtn3 = (SimpleDraweeView) findViewById(R.id.iv_btn3);
    	buttomBtn1.setOnClickListener(this);
    	buttomBtn2.setOnClickListener(this);
    	buttomBtn3.setOnClickListener(this);
    	firstMainFragment = new FirstMainFragment();
    	userFragment = new UserFragment();
        myexamFragment = new MyExamFragement();
        // The stack is empty here, so firstMainFragment is added directly. The other tabs are
        // added lazily on first visit.
        showFragment(firstMainFragment, false, null);
        selectBtn(0);

        // Badge anchored to the second tab and hidden until other code shows it.
        imgPoint=new RedPointView(this,buttomBtn2);
        imgPoint.setSizeContent(10);
        imgPoint.setColorContent(Color.WHITE);
        imgPoint.setColorBg(Color.RED);
        imgPoint.setPosition(5, 48);
        imgPoint.hide();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset after the jump so a pending tab is consumed exactly once.
        if(JUMP_TO_FRAGMENT!=-1){
            onClick_Jump(JUMP_TO_FRAGMENT);
            JUMP_TO_FRAGMENT=-1;
        }
        // Runs on every resume, including the first one right after onCreate.
        checkUserTokenAndUserInfo();
    }


    /**
     * No stored user leads to a full login. A stored user with an overdue token gets a prompt and
     * ChangeUserActivity if not anonymous, or a silent relogin if anonymous. A valid token does
     * nothing.
     */
    private void checkUserTokenAndUserInfo() {
        if (!UserModel.getInstance().checkUserBeanIsExisted(getApplicationContext())) {
            UserModel.getInstance().login(getApplicationContext(), mLoginResult, mCheckTokenResult);
        } else if (UserModel.getInstance().IsTokenOverdue()) {
            if (!UserModel.getInstance().getAnonymous()){
                showToast("您的账号已在其它设备登录，请重新登录");
                Intent intent = new Intent(MainActivity.this,ChangeUserActivity.class);
                startActivity(intent);
            }else {
                showToast("账户异常，请稍后");
                UserModel.getInstance().reLogin((getApplicationContext()), mLoginResult);
            }
        }
    }


    /**
     * Empty stack: add and push without touching CurFragment. Same fragment as the top: nothing
     * happens. Otherwise the top is hidden or removed, the target is added or shown, and the
     * target is pushed. Example: [first] with showFragment(exam, false) gives [first, exam]; with
     * true it gives [exam].
     */
    public void showFragment(Fragment fragment, boolean toBeDestroy, Bundle args) { // 显示Fragment
        if (fragment != null && fragmentStack != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (fragmentStack.isEmpty()) {
                ft.add(R.id.fragment_container, fragment).commit();
                fragmentStack.push(fragment);
            } else {
                Fragment curFragment = fragmentStack.peek();
                CurFragment = fragment;
                if (fragment != curFragment) {
                    if (args != null) {
                        fragment.setArguments(args);
                    }
                    if (toBeDestroy) {
                        ft.remove(curFragment);
                        fragmentStack.pop();
                    } else {
                        ft.hide(curFragment);
                    }
                    if (!fragment.isAdded()) {
                        ft.add(R.id.fragment_container, fragment).commit();
                    } else {
                        ft.show(fragment).commit();
                    }
                    fragmentStack.push(fragment);
                }
            }
        }
    }

    /**
     * Returns false when the stack has fewer than two entries or a tab fragment is on top, which
     * makes onBackPressed finish. Example: [first, detail] pops detail, shows first, highlights
     * tab 0 and returns true.
     */
    public boolean fragmentBack() { // Fragment 回退
        if (fragmentStack != null && fragmentStack.size() >= 2) {
            Fragment curFragment = fragmentStack.peek();
            if (curFragment == firstMainFragment||curFragment==userFragment||curFragment==myexamFragment) {
                return false;
            }
            fragmentStack.pop();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (destroyCurFragment) {
                ft.remove(curFragment);
            } else {
                ft.hide(curFragment);
            }
            curFragment = fragmentStack.peek();
            if (curFragment == firstMainFragment) {
            	selectBtn(0);
            } else if(curFragment == userFragment){
            	selectBtn(2);
            } else if(curFragment == myexamFragment){
                selectBtn(1);
            }
                // Showing the new top and hiding or removing the old one are committed in one
                // transaction.
                ft.show(curFragment).commit();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        onClick_Jump(v.getId());
    }

    /**
     * Maps tab button ids to fragments. Unknown ids change nothing. Only the second tab checks the
     * token afterwards.
     */
    private void onClick_Jump(int id) {
        boolean isNeedCheckToken=false;
        switch (id) {
            case R.id.iv_btn1:
                showFragment(firstMainFragment, false, null);
                selectBtn(0);
                break;
            case R.id.iv_btn2:
                isNeedCheckToken=true;
                showFragment(myexamFragment, false, null);
                selectBtn(1);
                break;
            case R.id.iv_btn3:
                showFragment(userFragment, false, null);
                selectBtn(2);
                break;
            default:
                break;
        }
        if(isNeedCheckToken){
            UserModel.getInstance().checkToken(mCheckTokenResult);
        }
    }

    /**
     * 选中哪个按钮
     */
    private void selectBtn(int index) {
    	// Repeated taps on the current tab skip repainting. Otherwise all three buttons are reset
    	// to their up image before the chosen one gets its down image.
    	if(lastBtnIndex==index){
    		return;
    	}
    	lastBtnIndex=index;
    	buttomBtn1.setBackgroundResource(R.drawable.fine_up_3x);
    	buttomBtn2.setBackgroundResource(R.drawable.experience_up_3x);
    	buttomBtn3.setBackgroundResource(R.drawable.mine_up_3x);
        switch (index) {
            case 0:
            	buttomBtn1.setBackgroundResource(R.drawable.fine_down_3x);
                break;
            case 1:
            	buttomBtn2.setBackgroundResource(R.drawable.experience_down_3x);
                break;
            case 2:
                buttomBtn3.setBackgroundResource(R.drawable.mine_down_3x);
                break;
            default:
                break;
        }
    }

    /**
     * 延迟
     */
    private void delay() {
        // Hides the overlays 3500 ms later on the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishGetUsr();
            }
        }, 3500);
    }

    /**
     * Login results are posted to the main looper so the overlay views are changed on the UI
     * thread.
     */
    private UserModel.OnLoginResult mLoginResult = new UserModel.OnLoginResult() {
        @Override
        public void onSuccess() {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finishGetUsr();
                }
            });
        }

        @Override
        public void onError() {//登录失败则显示刷新按钮

            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showReload();
                }
            });
        }
    };


    /**
     * 检查token是否过期
     */
    public UserModel.OnCheckToken mCheckTokenResult = new UserModel.OnCheckToken() {
        @Override
        public void onOverdueAndAnonymous() {//匿名登录过期，则再登录一次
            Log.d(TAG, "onOverdueAndAnonymous: relogin");
            UserModel.getInstance().reLogin((getApplicationContext()), mLoginResult);
        }

        @Override
        public void onOverdueNotAnonymous() {
            Log.d(TAG, "onOverdueNotAnonymous: ");
            // Clears the splash before leaving for ChangeUserActivity.
            finishGetUsr();
            Toast.makeText(getApplicationContext(), "您的账号已在其它设备登录，请重新登录", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(MainActivity.this,ChangeUserActivity.class);
            startActivity(intent);
        }

        @Override
        public void onSuccess() {
            mLoginResult.onSuccess();
        }

        @Override
        public void onError() {
            mLoginResult.onError();
        }
    };

    /**
     * Shared by onCreate and the reload button. It passes both callback objects, so a stored
     * session can end in the token-check outcomes.
     */
    private void initUsr() {
        UserModel.getInstance().login(getApplicationContext(), mLoginResult, mCheckTokenResult);

    }

    @Override
    public void onBackPressed() {
        // Back first pops a non-tab fragment. Only when nothing can be popped does the activity
        // finish.
        if (fragmentBack()) {
            return;
        } else {
            finish();
        }
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
        if (netStatusReceiver != null) {
            // Matches the registration in onCreate.
            unregisterReceiver(netStatusReceiver);
        }
        if (activity == this) {
            activity = null;
            imgPoint = null;
        }
        // When BaseApp reports the leak watcher installed, the destroyed activity is handed to it
        // to be tracked.
        if (BaseApp.getIsInstallLeaf()) {
            RefWatcher refWatcher = BaseApp.getRefWatcher(this);
            if (refWatcher != null) {
                refWatcher.watch(this);
            }
        }
    }

    /**
     * super is not called, so no view or fragment state is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void showToast(String content) {
        // A toast is shown only when an application context is available.
        if(getApplicationContext()!=null) {
            Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
        }
    }
}
