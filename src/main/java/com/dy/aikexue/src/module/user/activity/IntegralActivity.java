/*
 * Shows the user's coin account: name, avatar, balance, coins earned today, a daily sign-in
 * button, and a pager with a coin-task tab and a bill tab. The getInfoInGame request feeds
 * ObsGetInfo, which passes the response to setData; setData caches it in mGetInfoInGame, redraws
 * the header and builds the pager on its first call. Later coin changes from sign-in, task
 * rewards, phone binding, feedback, exchange and purchase edit that cached bean through addCoin or
 * direct setters and redraw through setData instead of reloading. The @Mark methods receive
 * messages from elsewhere; when the activity is not in front they set mIsUpdateCoinCount, and
 * onResume redraws later.
 */
package com.dy.aikexue.src.module.user.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.anim.AnimatorAction;
import com.aldeza.anim.AnimatorAgent;
import com.aldeza.anim.AnimatorHelper;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ScreenUtil;
import com.aldeza.util.TextViewAnimationUtil;
import com.aldeza.view.CommonView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.GetInfoInGame;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.view.AKXSwipeRefreshLayout;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.adapter.CommonFragmentPagerAdapter;
import com.dy.aikexue.src.module.user.fragment.BillListFragment;
import com.dy.aikexue.src.module.user.fragment.CoinTaskListFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Coins credited to the cached bean for signing in, binding a phone and giving feedback. The
     * sign-in request carries its own coin value in its JSON body, not this constant.
     */
    public static final int COIN_SIGN_COUNT = 5;
    public static final int COIN_BIND_PHONE_COUNT = 5;
    public static final int COIN_FEEDBACK_COUNT = 10;
    private Button mBtRec;
    private TextView mTvName;
    private TextView mTvCoinCount;
    private TextView mTvDayGold;
    private SimpleDraweeView mImgSign;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private CoinTaskListFragment mTaskListFragment;
    private BillListFragment mBillListFragment;
    private List<Fragment> mListFragment;
    private CommonFragmentPagerAdapter mAdapter;
    private HttpDataGet<GetInfoInGame> mDataGet;
    private SimpleDraweeView mImgHeadPhoto;
    private AppBarLayout mAppBarLayout;
    private AKXSwipeRefreshLayout mRefreshLayout;
    private CommonView mCommonView;
    private GetInfoInGame mGetInfoInGame;

    /**
     * Lets onResume load only once. onCreate has already started one load through init.
     */
    private boolean mIsFirst = true;
    /**
     * True until setData first runs with a person. It decides between plain text and an animation
     * for today's coins.
     */
    private boolean mIsFirstSetData = true;
    private boolean mActivityFront;
    /**
     * Set when coin data changed while the activity was in the background. The delayed check in
     * onResume reads it and clears it.
     */
    private boolean mIsUpdateCoinCount;
    /**
     * A tourist gets the bind-dialog message only on the first recharge tap in this activity;
     * later taps open recharge.
     */
    private boolean mIsShowBindDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_integral);
        initView();
        intViewStyle();
        initListener();
        init();

        // Tapping the avatar only plays the sign-button pulse and sends no request.
        mImgHeadPhoto.setOnClickListener(v -> signBeatingAnimation());
    }

    private void initView() {
        mCommonView = (CommonView) findViewById(R.id.commonView);
        mRefreshLayout = (AKXSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mTvName = (TextView) findViewById(R.id.tvName);
        mTvCoinCount = (TextView) findViewById(R.id.tvCoinCount);
        mTvDayGold = (TextView) findViewById(R.id.tvDayGold);
        mImgSign = (SimpleDraweeView) findViewById(R.id.imgSign);
        mImgHeadPhoto = (SimpleDraweeView) findViewById(R.id.imgHeadPhoto);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mBtRec = (Button) findViewById(R.id.btRec);
    }

    private void intViewStyle() {
        mTabLayout.setTabTextColors(getResources().getColor(R.color.common_color_four),
                getResources().getColor(R.color.common_colorPrimary));
        setCommonView(mCommonView);
    }

    private void initListener() {
        mBtRec.setOnClickListener(this);
        mImgSign.setOnClickListener(this);
        mAppBarLayout.addOnOffsetChangedListener(new MOnOffsetChangedListener());
        mRefreshLayout.setOnRefreshListener(new MOnRefreshListener());
    }

    private void init() {
        loadData();
    }

    private void loadData() {
        mDataGet = AKXApiServer.api().getInfoInGame(SSO.getToken());
        mDataGet.register(new ObsGetInfo());
        mDataGet.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
            loadData();
        }
        // Runs on every resume, not just the first. It redraws from the cached bean only if a
        // background handler flagged a change.
        new Handler().postDelayed(() -> { //延迟200毫秒后设置
            if (mIsUpdateCoinCount) {
                setData(mGetInfoInGame);
                mIsUpdateCoinCount = false;
            }
        }, 200);
        mActivityFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityFront = false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.imgSign) {
            // The sign-in result reaches ObsSign, which updates the cached coins locally instead
            // of reloading the account.
            HttpDataGet<CommonBean> dataGet = AKXApiServer.api().dailySignIn(SSO.getToken(), "{\"coin\":\"5\"}");
            dataGet.register(new ObsSign());
            dataGet.execute();

        } else if (i == R.id.btRec) {
            // Tourists are routed to the bind-dialog mark once; after that, and for all other
            // users, the tap opens RechargeActivity.
            if (SSO.isTourists() && mIsShowBindDialog) {
                HandleMsg.handleMark("showBindDialog2017.9.22");
                mIsShowBindDialog = false;
            } else {
                Intent intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
            }
        }
    }

    public GetInfoInGame getGetInfoInGame() {
        return mGetInfoInGame;
    }

    /**
     * Does nothing for a null bean or null data. If person is null, the bean is still cached but
     * no view changes and mIsFirstSetData stays true.
     */
    private void setData(GetInfoInGame bean) {
        if (bean == null) return;
        if (bean.getData() == null) return;
        mGetInfoInGame = bean;
        GetInfoInGame.DataBean data = bean.getData();
        GetInfoInGame.DataBean.PersonBean person = data.getPerson();
        if (person != null) {
            String name = person.getName();
            String usrPhoto = SSO.getUsrPhoto();
            float count = person.getCoinNum();
            float todayGetCoin = person.getTodayGetCoin();
            // Balance is shown with two decimals, e.g. 12.5 becomes "12.50".
            mTvCoinCount.setText(String.format("%.2f", count));
            mTvName.setText(name);
            // If the SSO photo equals one of these default head-image addresses, the bundled
            // drawable is shown; any other value is loaded as an image URI.
            if (usrPhoto.equals("https://dev.host-one.example/rcp-common/imgs/icon/user_head.png")
                    || usrPhoto.equals("http://dev.host-one.example/rcp-common/imgs/icon/user_head.png")
                    || usrPhoto.equals("https://chk.host-one.example/rcp-common/imgs/icon/user_head.png")
                    || usrPhoto.equals("http://chk.host-one.example/rcp-common/imgs/icon/user_head.png")
                    || usrPhoto.equals("https://chk2.host-two.example/rcp-common/imgs/icon/user_head.png")
                    || usrPhoto.equals("http://chk2.host-two.example/rcp-common/imgs/icon/user_head.png")
                    || usrPhoto.equals("https://www.host-two.example/rcp-common/imgs/icon/user_head.png")
                    || usrPhoto.equals("http://www.host-two.example/rcp-common/imgs/icon/user_head.png")) {
                mImgHeadPhoto.setImageResource(R.drawable.common_img_user_head);

            } else {
                mImgHeadPhoto.setImageURI(usrPhoto);
            }

            /*
             *第一次直接显示（负数显示为0）
             *之后以动画过渡到新值
             */
            if (mIsFirstSetData) {
                // For example, -3 shows "0" and 7 shows "7.0", as String.valueOf prints a float
                // with a decimal part.
                mTvDayGold.setText(todayGetCoin < 0 ? "0" : String.valueOf(todayGetCoin));
            } else {
                // Animates over 500 ms from the number now shown to the new value, e.g. from 3.0
                // to 8.0 after a 5-coin sign-in.
                float oldCount = Float.valueOf(mTvDayGold.getText().toString());
                TextViewAnimationUtil.increasingInFloat(mTvDayGold, oldCount, todayGetCoin, 500);
            }
            setSignView(person);
            intPagerData(person);
            mIsFirstSetData = false;
        }
    }

    /**
     * Creates the fragments, adapter and tabs only on the first call. Every call, including the
     * first, passes the latest person to the task fragment.
     */
    private void intPagerData(GetInfoInGame.DataBean.PersonBean bean) {
        if (mListFragment == null) {
            mListFragment = new ArrayList<>();
            mTaskListFragment = new CoinTaskListFragment();
            mTaskListFragment.setmCoinFragmentCall(new MCoinFragmentCall());
            mBillListFragment = new BillListFragment();

            mListFragment.add(mTaskListFragment);
            mListFragment.add(mBillListFragment);

            mAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), mListFragment);
            mViewPager.setAdapter(mAdapter);
            mTabLayout.setupWithViewPager(mViewPager);

            // Tab 0 gets the task title and every later tab gets the exchange title.
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                switch (i) {
                    case 0:
                        tab.setText(getString(R.string.rcp_coin_task));
                        break;
                    default:
                        tab.setText(getString(R.string.rcp_coin_exchange));
                        break;
                }
            }

        }
        mTaskListFragment.setData(bean);
    }

    /**
     * If the user has already signed today, the button shows the signed image and is disabled;
     * otherwise it shows the sign image and is enabled. The slide-in then runs if the button is
     * still hidden.
     */
    private void setSignView(GetInfoInGame.DataBean.PersonBean bean) {
        if (bean.isDaySign()) {
            mImgSign.setImageResource(R.drawable.rcp_img_sign_not);
            mImgSign.setEnabled(false);
        } else {
            mImgSign.setImageResource(R.drawable.rcp_img_sign);
            mImgSign.setEnabled(true);
        }
        signIntoAnimation();
    }

    /**
     * Only the first call while the button is hidden shows it and slides it along x from 65 dp to
     * 0 over 500 ms. Once it is visible, later calls do nothing.
     */
    private void signIntoAnimation() {
        if (mImgSign.getVisibility() != View.VISIBLE) {
            mImgSign.setVisibility(View.VISIBLE);
            int w = ScreenUtil.dip2px(this, 65);
            AnimatorHelper.build().moveToX(mImgSign, w, 0, 500).start();
        }
    }

    /**
     * Pivot is the right edge at mid-height. The button grows to 1.2x in 200 ms while
     * accelerating, and when that ends it shrinks back to 1x in 200 ms while decelerating, 400 ms
     * in all.
     */
    private void signBeatingAnimation() {
        AnimatorAgent agent = AnimatorHelper.build();
        mImgSign.setPivotY(mImgSign.getHeight() / 2);
        mImgSign.setPivotX(mImgSign.getWidth());
        AnimatorAction scale = agent.scaleX(mImgSign, 1, 1.2f, 200).with(agent.scaleY(mImgSign, 1, 1.2f, 200));
        AnimatorAction scale2 = agent.scaleX(mImgSign, 1.2f, 1, 200).with(agent.scaleY(mImgSign, 1.2f, 1, 200));

        scale.setInterpolator(new AccelerateInterpolator());
        scale2.setInterpolator(new DecelerateInterpolator());

        scale.setAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scale2.start();
            }
        });

        scale.start();
    }

    /**
     * Adds count to both today's coins and the total of the cached person, e.g. 3.0 today and 20.0
     * total plus 5 gives 8.0 and 25.0. It redraws only when isSet is true and does nothing if
     * there is no cached person.
     */
    private void addCoin(float count, boolean isSet) {
        if (mGetInfoInGame != null && mGetInfoInGame.getData() != null && mGetInfoInGame.getData().getPerson() != null) {
            GetInfoInGame.DataBean.PersonBean person = mGetInfoInGame.getData().getPerson();
            float toDayCoin = person.getTodayGetCoin();
            person.setTodayGetCoin(toDayCoin + count);
            float coinNum = person.getCoinNum();
            person.setCoinNum(coinNum + count);
            if (isSet) setData(mGetInfoInGame);
        }
    }

    /**
     * Shows the refresh spinner from the start of the request until completion. An error calls
     * showError; a response is applied through setData before showContent.
     */
    class ObsGetInfo extends ObserverAdapter<GetInfoInGame> {
        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            showError();
        }

        @Override
        public void onNext(GetInfoInGame getInfoInGame) {
            super.onNext(getInfoInGame);
            setData(getInfoInGame);
            showContent();
        }

        @Override
        public void onBegin() {
            super.onBegin();
            if (!mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            if (mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Pull-to-refresh works only while the app bar is fully expanded, at offset 0. Any upward
     * collapse gives a negative offset and disables it, so a downward drag in the list does not
     * start a refresh.
     */
    class MOnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset >= 0) {
                mRefreshLayout.setEnabled(true);

            } else {
                mRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Reloads the account header and, once the pager exists, the bill list too. mBillListFragment
     * stays null until the first setData with a person.
     */
    class MOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadData();
            if (mBillListFragment == null) return;
            mBillListFragment.refresh();
        }
    }

    /**
     * mSigned decides the button state in onComplete. After success or error code 2 the button
     * stays disabled; otherwise it is enabled again.
     */
    class ObsSign extends ObserverAdapter<CommonBean> {
        private boolean mSigned;

        @Override
        public void onBegin() {
            super.onBegin();
            mImgSign.setEnabled(false);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mImgSign.setEnabled(!mSigned);
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            mSigned = true;
            if (mGetInfoInGame == null || mGetInfoInGame.getData() == null ||
                    mGetInfoInGame.getData().getPerson() == null) return;
            // Records the sign time locally as now. The person then becomes the source for the
            // next setSignView.
            mGetInfoInGame.getData().getPerson().setLastSign(System.currentTimeMillis());
            // Adds coins without redrawing, because setData follows on the next line.
            addCoin(COIN_SIGN_COUNT, false);
            setData(mGetInfoInGame);
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            // Code 2 is treated as already signed: it uses the already-signed text and keeps the
            // button disabled.
            if (code == 2) {
                message = getString(R.string.rcp_coin_is_sign);
                mSigned = true;
                mImgSign.setEnabled(false);
            }
            // An empty or null message falls back to the generic server-error text.
            showSnackBarShort(TextUtils.isEmpty(message) ? getString(R.string.rcp_server_error) : message);
        }
    }

    class MCoinFragmentCall implements CoinTaskListFragment.CoinFragmentCall {
        @Override
        public void fragmentCallBack() {
            signBeatingAnimation();
        }

        /**
         * Replaces the cached person with the fragment's bean before crediting, so the reward is
         * added to that bean and redrawn at once. If nothing is cached, addCoin does nothing.
         */
        @Override
        public void addCountCoin(int coin, GetInfoInGame.DataBean.PersonBean mBean) {
            if (mGetInfoInGame != null && mGetInfoInGame.getData() != null) {
                mGetInfoInGame.getData().setPerson(mBean);
            }
            addCoin(coin, true);
        }
    }

    /**
     * Stamps the bind reward time and adds 5 coins. It redraws now if the activity is in front;
     * otherwise it leaves the redraw to onResume.
     */
    @Mark("bindPhone2017.10.24")
    public void $bindPhone$() {
        if (mGetInfoInGame != null && mGetInfoInGame.getData() != null && mGetInfoInGame.getData().getPerson() != null) {
            mGetInfoInGame.getData().getPerson().setBindPhoneReword(System.currentTimeMillis());
        }
        addCoin(COIN_BIND_PHONE_COUNT, mActivityFront);
        mIsUpdateCoinCount = !mActivityFront;
    }

    /**
     * Credits 10 coins only while suggAwards is below 1, then raises it, so a cached person is
     * rewarded at most once. The deferred-redraw flag is set whenever the activity is in the
     * background, even if no coins were added.
     */
    @Mark("feedback2017.10.24")
    public void $feedback$() {
        if (mGetInfoInGame != null && mGetInfoInGame.getData() != null && mGetInfoInGame.getData().getPerson() != null) {
            GetInfoInGame.DataBean.PersonBean person = mGetInfoInGame.getData().getPerson();
            if (person.getSuggAwards() < 1) {
                person.setSuggAwards(person.getSuggAwards() + 1);
                addCoin(COIN_FEEDBACK_COUNT, mActivityFront);
            }
        }
        mIsUpdateCoinCount = mActivityFront ? false : true;
    }

    /**
     * Replaces the total with coinNum instead of adding to it, and uses up one remaining
     * conversion. Today's coins stay as they are, and the redraw happens at once whether or not
     * the activity is in front.
     */
    @Mark(value = "updateCoin2017.11.3")
    public void $updateCoin$(int coinNum) {
        if (mGetInfoInGame != null && mGetInfoInGame.getData() != null && mGetInfoInGame.getData().getPerson() != null) {
            GetInfoInGame.DataBean.PersonBean person = mGetInfoInGame.getData().getPerson();
            person.setCoinNum(coinNum);
            person.setRemainConvert(person.getRemainConvert() - 1);
            setData(mGetInfoInGame);
        }
    }

    /**
     * Runs on the main thread. It adds the purchased coins without redrawing and always sets the
     * flag, so the new balance appears on the next resume.
     */
    @Mark("buyCoinSuccess2017.11.20")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buyCoinSuccess$(float coinNum) {
        addCoin(coinNum, false);
        mIsUpdateCoinCount = true;
    }
}
