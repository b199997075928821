/*
 * Builds the home screen: four bottom tabs drive a ViewPager whose fragment list grows as each tab
 * is opened for the first time. A tab click is mapped to an index, `selectTab` updates every tab's
 * checked state, and `selectFragment` creates the page if needed, shows it and switches carousels.
 * Only one carousel (the home or game page) is meant to run at a time; lifecycle callbacks and tab
 * changes start and stop them. At startup login is started, and if it is not finished a blocking
 * progress dialog stays up until `$loginSuccess$` dismisses it.
 */
package com.dy.aikexue.src.module.home.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.InternetUtil;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.dy.aikexue.csdk.view.AKXTabView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.adapter.CommonFragmentPagerAdapter;
import com.dy.aikexue.src.module.home.fragment.GameFragment;
import com.dy.aikexue.src.module.home.fragment.MainFragment;
import com.dy.aikexue.src.module.search.fragment.ExamListFragment;
import com.dy.aikexue.src.module.user.fragment.UserFragment;

import java.util.ArrayList;
import java.util.List;

/***************************
 * 首页
 ***************************/
public class AKXMainActivity extends BaseActivity implements AKXTabView.OnSelectTab {


    private ViewPager mViewPager;
    private CommonFragmentPagerAdapter mAdapter;
    /**
     * Pages appear in the order their tabs were first opened, so a page position is not the same
     * as a tab index.
     */
    private List<Fragment> mListFragment;

    private MainFragment mMainFragment;//精品
    private ExamListFragment mExamFragment;//实验
    private GameFragment mGameFragment;//小游戏
    private UserFragment mUserFragment;//我的

    /**
     * Each stays -1 until its fragment is appended, then holds that fragment's page position.
     */
    private int mMainFragmentIndex = -1;
    private int mGameFragmentIndex = -1;
    private int mExamFragmentIndex = -1;
    private int mMeFragmentIndex = -1;

    //tab 资源
    private int[] mTabDrawable = {
            R.drawable.rcp_select_home_boutique_check,
            R.drawable.rcp_select_home_experimental_check,
            R.drawable.rcp_select_home_game_check,
            R.drawable.rcp_select_home_mine_check,
    };

    /**
     * Parallel to `mTabDrawable` and `mTabViews`: entry i belongs to tab i (0 to 3).
     */
    private String[] mTabNames = {"精品", "实验", "小游戏", "我的"};

    /**
     * Must match the length of the tab arrays, because `selectTab` indexes `mTabViews` from 0 up
     * to this value.
     */
    private static final int mTabCount = 4;
    private AKXTabView[] mTabViews = new AKXTabView[mTabCount];
    private AKXTabView mTab1, mTab2, mTab3, mTab4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.akx_activity_main);
        SSO.login();
        // Views are looked up first because `initTabs` and `initListener` use the tab fields, and
        // `init` needs both the ViewPager and the filled `mTabViews` before it selects tab 0.
        initView();
        initTabs();
        initListener();
        init();
        judgeLogin();
        // The second argument is true when the device is not on Wi-Fi.
        CommonPackageHelper.getInstance().authLocal(true, !InternetUtil.isWifi(AKXMainActivity.this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both carousels are reset, then `startCarouse` restarts only the one whose page is
        // showing.
        if (mMainFragment != null) {
            mMainFragment.resetCarouseStatus();
        }

        if (mGameFragment != null) {
            mGameFragment.resetCarouseStatus();
        }

        startCarouse();

    }

    /**
     * Compares the visible page with the stored positions. For example, with the home page at 0
     * and the game page at 1, current item 1 starts only the game carousel.
     */
    private void startCarouse() {

        if (mMainFragment != null && mViewPager.getCurrentItem() == mMainFragmentIndex) {
            mMainFragment.resetCarouseStatus();
            mMainFragment.startCarouse();
        }

        if (mGameFragment != null && mViewPager.getCurrentItem() == mGameFragmentIndex) {
            mGameFragment.resetCarouseStatus();
            mGameFragment.startCarouse();
        }

    }

    /**
     * Stops both carousels whatever page is showing; it is used when leaving the screen or moving
     * to a page without a carousel.
     */
    private void stopCarouse() {
        if (mGameFragment != null) {
            mGameFragment.stopCarouse();
        }
        if (mMainFragment != null) {
            mMainFragment.stopCarouse();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps carousels from running while the activity is not visible.
        stopCarouse();
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    private ProgressDialog mFragmentLoading;

    /**
     * Called after `SSO.login()` in `onCreate`. On a login error the base-class handler runs;
     * otherwise, if not yet logged in, a dialog covers the screen while login finishes.
     */
    private void judgeLogin() {
        if (SSO.isLoginError()) {
            $loginError$();
        } else {
            boolean flag = SSO.isLogin();
            if (!flag) {
                mFragmentLoading = new ProgressDialog(this);
                mFragmentLoading.setMessage("正在获取服务器信息...");
                // Not cancelable, so the user can't dismiss it; the shown code closes it only in
                // `$loginSuccess$`.
                mFragmentLoading.setCancelable(false);
                if (!SSO.isLogin()) {
                    mFragmentLoading.show();
                }
            }
        }
    }

    /**
     * Annotated to run on the main thread because it changes the dialog. The null check covers the
     * case where login was already done and no dialog was made.
     */
    @Mark("setUsrData2017.9.22")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $loginSuccess$() {
        if (mFragmentLoading != null && mFragmentLoading.isShowing()) {
            mFragmentLoading.dismiss();
        }
    }

    private void initView() {
        mTab1 = findViewById(R.id.tab1);
        mTab2 = findViewById(R.id.tab2);
        mTab3 = findViewById(R.id.tab3);
        mTab4 = findViewById(R.id.tab4);
        mViewPager = findViewById(R.id.viewPager);
    }

    private void initListener() {
        mTab1.setOnSelectTab(this);
        mTab2.setOnSelectTab(this);
        mTab3.setOnSelectTab(this);
        mTab4.setOnSelectTab(this);
    }

    /**
     * Fills `mTabViews` in tab order so index i lines up with icon and name i.
     */
    private void initTabs() {
        mTabViews[0] = mTab1;
        mTabViews[1] = mTab2;
        mTabViews[2] = mTab3;
        mTabViews[3] = mTab4;

        mTab1.setIconText(mTabDrawable[0], mTabNames[0]);
        mTab2.setIconText(mTabDrawable[1], mTabNames[1]);
        mTab3.setIconText(mTabDrawable[2], mTabNames[2]);
        mTab4.setIconText(mTabDrawable[3], mTabNames[3]);
    }

    @Override
    public void clickTab(AKXTabView view) {
        // Maps the view id to a tab index; an id matching no tab falls back to 0.
        int index = 0;
        int id = view.getId();
        if (R.id.tab1 == id) {
            index = 0;
        } else if (R.id.tab2 == id) {
            index = 1;
        } else if (R.id.tab3 == id) {
            index = 2;
        } else if (R.id.tab4 == id) {
            index = 3;
        }
        selectTab(index);
    }

    /**
     * Only the matching tab is checked and its page selected. An index outside 0 to 3 unchecks
     * every tab and selects no page.
     */
    private void selectTab(int index) {
        for (int i = 0; i < mTabCount; i++) {
            if (i == index) {
                mTabViews[i].check();

                selectFragment(index);
            } else {
                mTabViews[i].noCheck();
            }
        }
    }

    /**
     * Each branch shows its page and sets the carousels: the home and game branches start their
     * own carousel and stop the other one, and the exam and user branches stop both.
     */
    private void selectFragment(int index) {
        if (index == 0) {
            if (mMainFragment == null) {
                mMainFragment = new MainFragment();
                mListFragment.add(mExamFragment);
                mAdapter.notifyDataSetChanged();
                mMainFragmentIndex = mListFragment.size() - 1;
            }
            int pos = mListFragment.indexOf(mMainFragment);
            mViewPager.setCurrentItem(pos);
            mMainFragment.resetCarouseStatus();
            mMainFragment.resetCarouseStatus();
            mMainFragment.startCarouse();
            if (mGameFragment != null) {
                mGameFragment.stopCarouse();
            }
        } else if (index == 1) {
            if (mExamFragment == null) {
                // Opens the exam list in its "my exam" mode with two empty string arguments.
                mExamFragment = ExamListFragment.getJumpFragment(ExamListFragment.TYPE_FRAGMENT_MY_EXAM, "", "");
                mListFragment.add(mExamFragment);
                // The adapter is told about the new page before `setCurrentItem`, so the pager
                // knows the new page count before it moves to the last page.
                mAdapter.notifyDataSetChanged();
                mExamFragmentIndex = mListFragment.size() - 1;
            }
            // The position is looked up, not derived from the tab. For example, opening tabs 0, 3
            // and then 1 gives the list [home, user, exam], so the exam page is at 2.
            int pos = mListFragment.indexOf(mExamFragment);
            mViewPager.setCurrentItem(pos);
            // The exam page has no carousel, so both are stopped.
            stopCarouse();

        } else if (index == 2) {
            if (mGameFragment == null) {
                mGameFragment = new GameFragment();
                mListFragment.add(mGameFragment);
                mAdapter.notifyDataSetChanged();
                mGameFragmentIndex = mListFragment.size() - 1;
            }
            int pos = mListFragment.indexOf(mGameFragment);
            mViewPager.setCurrentItem(pos);
            mGameFragment.resetCarouseStatus();
            mGameFragment.resetCarouseStatus();
            mGameFragment.startCarouse();

            if (mMainFragment != null) {
                mMainFragment.stopCarouse();
            }

        } else if (index == 3) {

            if (mUserFragment == null) {
                mUserFragment = new UserFragment();
                mListFragment.add(mUserFragment);
                mAdapter.notifyDataSetChanged();
                mMeFragmentIndex = mListFragment.size() - 1;
            }
            int pos = mListFragment.indexOf(mUserFragment);
            mViewPager.setCurrentItem(pos);
            stopCarouse();

        }
    }


    private void init() {
        initListFragment();
    }

    /**
     * The home page is created here as page 0 before any tab is selected. This list is the one the
     * adapter receives and the one `selectFragment` later appends to.
     */
    private void initListFragment() {
        mMainFragment = new MainFragment();
        mListFragment = new ArrayList<>();
        mListFragment.add(mMainFragment);
        mMainFragmentIndex = mListFragment.size() - 1;
        mAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), mListFragment);
        mViewPager.setAdapter(mAdapter);
        // Checks the first tab and shows page 0 with its carousel running.
        selectTab(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // screen and its pages stay alive. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
