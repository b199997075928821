package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.imsa.util.DefaultCheckUpdate;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.DialogForAddressList;
import com.dy.rcp.view.fragment.FragmentIM;
import com.dy.rcp.view.fragment.FragmentMainAty;
import com.dy.rcp.view.fragment.FragmentMyStudy;
import com.dy.rcp.view.fragment.FragmentPersonCenter;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.dy.sso.view.TokenValidListener;

import org.cny.awf.net.http.HCallback;
import org.cny.jwf.hook.Hooks;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudentMainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Logger L = LoggerFactory.getLogger(getClass());

    private ImageView mTitltRightBtn;
    private DialogForAddressList dialogForAddressList;
    private TextView tittleBarText;
    private View myStudyTitle;
    private LayoutInflater layoutInflater;
    private FragmentTabHost mTabHost;

    /**
     * The four arrays are parallel: index i gives the fragment, icon and label of tab i. The
     * labels are also the tab tags, matched by string in onTabChanged and getFragmentIM. Index 2
     * is the "消息" tab, which onClick, initMessageSpot and doNotify address by number.
     */
    private Class fragmentArray[] = {FragmentMainAty.class, FragmentMyStudy.class, FragmentIM.class, FragmentPersonCenter.class};
    private int mImageViewArray[] = {R.drawable.main_aty_home, R.drawable.main_aty_mycourse, R.drawable.main_aty_im,
        R.drawable.tab_selector_myself};
    private String mTextviewArray[] = {"首页", "我的学习", "消息", "我"};

    private View mTabViews[];
    private View messageSpot;

    private UnReadMsgReceiver unReadMsgReceiver = new UnReadMsgReceiver();
    private NewMsgReceiver newMsgReceiver = new NewMsgReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window. The custom title
        // feature must be requested before setContentView, and its layout set after it.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.rcp_activity_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);

        if (tittleBarText == null) {
            tittleBarText = (TextView) findViewById(R.id.tittleBarText);
        }
        myStudyTitle = findViewById(R.id.title_my_study_layout);

        tittleBarText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CheckLogActivity.class);
                startActivity(intent);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        if (dialogForAddressList == null) {
            dialogForAddressList = new DialogForAddressList(this);
        }
        mTitltRightBtn = (ImageView)findViewById(R.id.searchImg);
        mTitltRightBtn.setOnClickListener(this);

        // Order matters here: initViewHost builds mTabViews and mTabHost, which initMessageSpot
        // (mTabViews[2]) and handleIntent (setCurrentTab) rely on.
        initViewHost();
        initViewIm();
        initMessageSpot();
        initSearch();
        handleIntent();
        DefaultCheckUpdate.getInstance(this).checkKuxiaoUpdate();
        initHook();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchImg) {
            // On the message tab the right button toggles the address list dialog; on any other
            // tab it opens search.
            if (mTabHost.getCurrentTab() == 2) {

                if (dialogForAddressList.isShowing()) {
                    dialogForAddressList.cancel();
                } else {
                    dialogForAddressList.show();
                }

            } else {
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
            }
        }
    }

    private void initViewHost() {
        L.info("init initViewHost");
        layoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(R.id.main_activity_tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fragmentactivity);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                L.info("change to tab :" + tabId);
                changeTab(mTabHost.getCurrentTab());
                if ("消息".equals(tabId)) {
                    // 通讯录
                    initAddressListLayout();
                } else if ("我".equals(tabId)) {
                    mTitltRightBtn.setVisibility(View.GONE);
                } else {
                    initSearch();
                }

                // The "我的学习" tab shows its own title layout instead of the plain text title.
                if ("我的学习".equals(tabId)) {
                    tittleBarText.setText(null);
                    myStudyTitle.setVisibility(View.VISIBLE);
                } else {
                    tittleBarText.setText(tabId);
                    myStudyTitle.setVisibility(View.GONE);
                }
            }
        });

        // mTabViews is sized from the labels but filled by fragment count, so both arrays must
        // stay the same length.
        int count = fragmentArray.length;
        mTabViews = new View[mTextviewArray.length];
        for (int i = 0; i < count; i++) {
            mTabViews[i] = getTabItemView(i);
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(mTabViews[i]);
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }

        // The first addTab already made tab 0 current, so setCurrentTab(0) does not fire the
        // change listener; the green style for tab 0 is therefore applied by hand here.
        mTabHost.setCurrentTab(0);
        changeTabStyle(mTabViews[0], true);

    }

    /**
     * An out-of-range position is ignored. Otherwise only the tab at position is styled as
     * pressed.
     */
    private void changeTab(int position) {
        if (position < 0 || position >= mTabViews.length) {
            return;
        }
        for (int i = 0; i < mTabViews.length; i++) {
            if (i == position) {
                changeTabStyle(mTabViews[i], true);
            } else {
                changeTabStyle(mTabViews[i], false);
            }
        }
    }

    /**
     * A null view or a view without the label is skipped; only the label colour changes.
     */
    private void changeTabStyle(View view, boolean isPress) {
        if (view == null) {
            return;
        }
        TextView title = (TextView) view.findViewById(R.id.activity_main_textview);
        if (title != null) {
            if (isPress) {
                title.setTextColor(getResources().getColor(R.color.tab_icon_font_green));
            } else {
                title.setTextColor(getResources().getColor(R.color.tab_icon_font_gary));
            }
        }
    }

    private void initAddressListLayout() {
        mTitltRightBtn.setImageResource(R.drawable.ic_title_address_list_btn);
        mTitltRightBtn.setVisibility(View.VISIBLE);
    }

    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.activity_main_item, null);
        ImageView img = (ImageView) view.findViewById(R.id.activity_main_imageview);
        img.setImageResource(mImageViewArray[index]);

        TextView text = (TextView) view.findViewById(R.id.activity_main_textview);
        text.setText(mTextviewArray[index]);

        return view;
    }

    private ImageView customerImg;
    private ImageView customerLoading;
    private Animation operatingAnim;

    private void initViewIm() {
        customerImg = (ImageView) findViewById(R.id.customerImg);
        customerImg.setVisibility(View.GONE);

        customerLoading = (ImageView) findViewById(R.id.customerLoading);
        customerLoading.setVisibility(View.GONE);
        // 加载动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_background);
        // A linear interpolator keeps the animation at a constant rate.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    private Dysso sso;

    private void initHook() {
        if (sso == null) {
            sso = Dysso.createInstance(this);
        }
        Hooks.add(HCallback.HDataCallback.class, new Hook());
        if (Dysso.getToken().length() > 1) {
            sso.checkToken(new TokenValidListener() {
                @Override
                public void notOk() {
                    sso.login(StudentMainActivity.this, new SSOListener() {
                        public void onComplete(SSOHTTP data) {
                        }

                        public void onCancel() {
                        }
                    });
                }

                @Override
                public void isOk() {
                }
            });
        }
    }

    private void initMessageSpot() {
        messageSpot = mTabViews[2].findViewById(R.id.messageSpot);
    }

    /**
     * Returns null until the "消息" tab's fragment has been added, or when the tag holds another
     * type.
     */
    private FragmentIM getFragmentIM() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("消息");
        if (null != fragment && fragment instanceof FragmentIM) {
            fragment = (FragmentIM) fragment;
        } else {
            fragment = null;
        }
        return (FragmentIM) fragment;
    }

    public void invokeFragmentIMBroadCast(boolean isRegister) {
        FragmentIM fragmentIM = getFragmentIM();
        if (null != fragmentIM) {
            if (isRegister) {
                fragmentIM.regRec();
            } else {
                fragmentIM.unregRec();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FragmentIM receivers and newMsgReceiver are registered here and unregistered in onPause,
        // so they only listen while this activity is resumed.
        invokeFragmentIMBroadCast(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(unReadMsgReceiver, new IntentFilter("ON_GUR"));
        LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReceiver, new IntentFilter("ON_IMC"));
        IM.chkUnread();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unReadMsgReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        invokeFragmentIMBroadCast(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReceiver);
        super.onPause();
    }

    /**
     * 处理Notification
     */
    private void handleIntent() {
        doNotify();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() in doNotify read this intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        L.debug("onNewIntent invoke!");
        doNotify();
    }

    private void doNotify() {
        L.debug("doNotify invoke!");
        if (getIntent() != null) {
            // A "notify" extra holds the id of the chat to open; without it nothing happens.
            // isHide defaults to false.
            final String id = getIntent().getStringExtra("notify");
            boolean isHide = getIntent().getBooleanExtra("isHide", false);
            L.debug("uid main : {}", id);

            if (id != null) {
                // Switches to the message tab and shows the loading dialog that onDone later
                // dismisses.
                mTabHost.setCurrentTab(2);
                createProgressDialog();
                IM.startChat(this, id,
                    new MslChatAtyStarterWithCheckLogin(StudentMainActivity.this, isHide, "green"));
            }
        }
    }

    private LoadingDialog loadingDialog;

    private void createProgressDialog() {
        hideProgressDialog();
        loadingDialog = new LoadingDialog(StudentMainActivity.this, "加载中，请稍候... ");
        loadingDialog.show();
    }

    private void hideProgressDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Tittle初始化
     */
    private void initSearch() {
        mTitltRightBtn.setImageResource(R.drawable.icon_search);
        mTitltRightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // moveTaskToBack(false) only acts when this activity is the task root. The key event
            // is still passed to super afterwards. isTop and isTaskRoot are only logged.
            moveTaskToBack(false);
            boolean isTop = Tools.isTopActivity(this, StudentMainActivity.class.getName());
            boolean isTaskRoot = isTaskRoot();
            L.info("" + isTaskRoot + isTop);
        }
        return super.onKeyDown(keyCode, event);
    }

    class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {
        public MslChatAtyStarterWithCheckLogin(Context ctx) {
            super(ctx);
        }

        public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHide, String color) {
            super(ctx, isHide, color);
        }

        /**
         * super.onDone, which goes on to open the chat, runs only while the loading dialog is
         * still showing. The 301 and error handling below run either way. Code 0 shows no toast.
         */
        @Override
        public void onDone(int code, Object args) {
            if (loadingDialog.isShowing()) {
                super.onDone(code, args);
                hideProgressDialog();
            }

            if (code == 301) {
                L.debug("code == 301 and request login!");
                ToastUtil.toastShort("请重新登录！");
                Dysso sso = Dysso.createInstance(StudentMainActivity.this);
                sso.login(StudentMainActivity.this, new SSOListener() {
                    @Override
                    public void onComplete(SSOHTTP data) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else if (code != 0) {
                ToastUtil.toastShort("获取用户信息失败");
            }

        }
    }

    private class UnReadMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.debug("UnReadMsgReceiver invoke!");
            // A missing "unread" extra counts as 0 and hides the dot.
            int message = intent.getIntExtra("unread", 0);

            if (message > 0) {
                messageSpot.setVisibility(View.VISIBLE);
            } else {
                messageSpot.setVisibility(View.GONE);
            }
        }
    }

    private class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.debug("new msg receiver receive invoke");
        }
    }

    private class SsoCallBack implements SSOListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(SSOHTTP data) {
            L.info("sso login success");
        }

    }

    private class Hook implements Hooks.Hookable {

        @Override
        public int onCall(Object[] args) {
            // The fourth argument is read as a JSON response. Code 301 clears the stored token and
            // broadcasts "DYTIMEOUT". Text that is not JSON, or has no int "code", is ignored.
            if (args.length >= 4) {
                try {
                    JSONObject obj = new JSONObject(args[3].toString());
                    if (obj.getInt("code") == 301) {
                        L.info("token 过期，强行要求登录");
                        sso.deleteToken();
                        Intent mIntent = new Intent("DYTIMEOUT");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
                    }
                } catch (JSONException e) {
                }

            }
            // Always returns 0, whatever the response.
            return 0;
        }

    }

}
