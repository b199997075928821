/*
 * Shows one course's detail screen: the course name and id come from the launch extras, the detail
 * JSON is fetched and parsed into CourseNewlyBean, and the result fills the header and the action
 * button. Three page fragments sit in a CViewPager kept in step with a RadioGroup, and code in
 * this class casts them by index (1 contents or tests, 2 comments), so their order in list
 * matters. dispatchTouchEvent and judgeAction slide the FrameLayout holding the tabs and pager up
 * until the title area is covered, and only then give vertical scrolling to the current page's
 * list through CZ. The action button leads to login, a free join request, an order screen or the
 * course content, depending on session, ownership, purchase state and price. init registers
 * receivers for order results, connectivity changes and test refreshes, and onDestroy unregisters
 * them; failed detail loads retry after ten seconds while is_load_data stays true.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.util.Tools;
import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.bean.CourseIntroduce;
import com.dy.rcp.bean.CourseNewlyBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.QBTestItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.CScrollView;
import com.dy.rcp.view.CViewPager;
import com.dy.rcp.view.adapter.NewlyCoursePagerAdapter;
import com.dy.rcp.view.fragment.FragmentNewlyCourseDetail;
import com.dy.rcp.view.fragment.FragmentNewlyCourseOrTestContents;
import com.dy.rcp.view.fragment.FragmentVPComment;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情界面
 */
public class NewlyCourseDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request codes for results from screens started by this activity or its pages;
     * onActivityResult acts on LOAD_TEST and LOAD_PC by refreshing page 1, and ignores the others.
     */
    public static final int LOAD_REQU = 200;
    public static final int LOAD_PC = 300;
    public static final int LOAD_TEST = 400;
    private static final int START_ORDER = 100;

    /**
     * Set in onCreate from Config.isSrrelAikeXue() after initView has run.
     */
    private boolean is_aikexue;
    /**
     * 课程id
     */
    private int courseId;
    /**
     * Read from the extras in onCreate before initView, so the title can show this name before the
     * detail response arrives.
     */
    private String courseName;
    /**
     * 详情数据bean
     */
    private CourseNewlyBean courseNewlyBean;
    /**
     * Holds the course owner's user id once deData has parsed a successful response; stays -1
     * until then.
     */
    private int teach_id = -1;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Checking the matching radio button fires onCheckedChanged, which asks the pager for the page
     * it already shows, so swipes and tab taps stay in step.
     */
    @Override
    public void onPageSelected(int position) {
        setRadioButtom(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reads the checked id from the group rather than the argument i; an id that is none of the
     * three buttons leaves the pager where it is.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        int id = radioGroup.getCheckedRadioButtonId();

        if (id == R.id.newly_course_r1) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.newly_course_r2) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.newly_course_r3) {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * 由各个页面的Fragment实现，控制其列表是否接收触摸
     */
    public interface CZ {
        /**
         * Every entry in list is cast to CZ in dispatchTouchEvent and judgeAction, so each page
         * fragment must implement this; a true result means the page's list currently takes
         * vertical scrolling.
         */
        public boolean getIsTouch();

        /**
         * Called with false while the header is still sliding, so moves drive flayout, and with
         * true once flayout reaches the top limit or when a non-move event arrives.
         */
        public void setListTouch(boolean b);

        public void serLoad();
    }

    /**
     * Its own getIsTouch and setIsTouch let judgeAction tell a horizontal page swipe from vertical
     * header dragging.
     */
    CViewPager viewPager;
    RadioGroup rG;
    /**
     * Top bar faded in when flayout reaches its top limit and faded out when the user drags back
     * down.
     */
    RelativeLayout re_top;
    /**
     * Its Y offset runs from 0 (header fully shown) down to -(rela_title height - re_top height)
     * (header covered, bar shown).
     */
    FrameLayout flayout;
    private RelativeLayout rela_title;
    private RelativeLayout rela_botton;

    private NewlyCoursePagerAdapter adapter;
    private List<Fragment> list;
    /**
     * Created empty in onCreate and public, so other components can reach it through the activity.
     */
    public HashMap<String, ArrayList<CourseIntroduce>> hashMap;

    private TextView course_newly_tv_title;
    private Button newly_course_buy;   // 购买
    private org.cny.awf.view.ImageView img_titile_background;   // 标题
    private RelativeLayout newly_course_head_masking;   // 头部遮罩
    private TextView newly_course_name;  // 课程名称
    private TextView newly_attend_person;  // 课程人数
    private TextView newly_start_time;   // 开课时间
    private ImageView img_back;   // 返回
    private LinearLayout layout_titile; //title
    private ImageView img_start_time;

    /**
     * Refreshed by myNetReceiver on each connectivity change it receives.
     */
    private NetworkInfo netInfo;   // 网络状态信息类NetworkInfo
    private ConnectivityManager mConnectivityManager;

    private Bundle bundle;
    private RadioButton ra_r2;

    /**
     * Screen size in pixels from display metrics, read in onCreate before initView, which uses the
     * height to size the pager and place the bottom bar.
     */
    private int windowswidth;
    private int windowheight;
    private Button btn_service;    // 服务

    private LoadingDialog loadingDialog;

    /**
     * 按下时的坐标
     */
    private int downX;
    /**
     * Moved to the latest Y on each handled move, so judgeAction works on the distance since the
     * previous move, not since the press.
     */
    private int downY;
    /**
     * Set true when flayout is clamped at its top limit, and back to false as soon as a downward
     * drag is handled.
     */
    public boolean isTop = false;
    private CScrollView scrollView;

    /**
     * 题库试卷条目
     */
    public QBTestItem askItem;

    /**
     * Tapping the header mask or background image toggles the mask; the buy button checks network
     * and loaded detail before clickBuy, and the service button opens a chat.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.newly_course_head_masking
                || id == R.id.course_title_background) {
            // The mask is hidden only with a network available; showing it again needs no check.
            if (newly_course_head_masking.getVisibility() == View.VISIBLE) {
                if (isNetworkAvailable(NewlyCourseDetailActivity.this)) {
                    newly_course_head_masking.setVisibility(View.GONE);
                }

            } else {
                newly_course_head_masking.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.newly_course_buy) {
            if (!isNetworkAvailable(this)) {
                ToastUtil.toastShort("获取数据失败，请打开网络！");
            } else if (getCourseNewlyBean() == null) {
                ToastUtil.toastShort("获取课程内容请稍后...");
            } else {
                clickBuy();
            }

        } else if (id == R.id.btn_service) {
            jumpIMChat();
        }


    }

    /**
     * 服务
     */
    private void jumpIMChat() {
        // Guards run in order: no network, detail not loaded, or the signed-in user owning the
        // course each end with a toast; otherwise a loading dialog opens and a chat with the
        // course owner starts, and MslChatAtyStarterWithCheckLogin.onDone closes the dialog.
        if (!isNetworkAvailable(this)) {
            ToastUtil.toastShort("获取数据失败，请打开网络！");
        } else if (getCourseNewlyBean() == null) {
            ToastUtil.toastShort("正在连接.....");
        } else if (getCourseNewlyBean().getUser() == Dysso.getUid()) {
            ToastUtil.toastShort("你是创建者");
        } else {
            createProgressDialog();
            IM.startChat(this, getCourseNewlyBean().getUser(), new MslChatAtyStarterWithCheckLogin(this, false, "green"));
        }
    }

    /**
     * 服务
     */
    public void jumpIMChat(int uid) {
        // Same guards as the private overload, including the owner check against the course owner,
        // but the chat opens with the given uid instead of the owner.
        if (!isNetworkAvailable(this)) {
            ToastUtil.toastShort("获取数据失败，请打开网络！");
        } else if (getCourseNewlyBean() == null) {
            ToastUtil.toastShort("正在连接.....");
        } else if (getCourseNewlyBean().getUser() == Dysso.getUid()) {
            ToastUtil.toastShort("你是创建者");
        } else {
            createProgressDialog();
            IM.startChat(this, uid, new MslChatAtyStarterWithCheckLogin(this, false, "green"));
        }

    }

    /**
     * 这是用的viewpage的判断逻辑
     *
     * @param moveY
     * @param moveX
     */
    public void judgeAction(int moveY, int moveX) {
        // value is signed vertical travel since downY (positive means the finger moved down);
        // valueX is unsigned horizontal travel since the press.
        int value = moveY - downY;
        int valueX = Math.abs(moveX - downX);
        /**
         * 首先判断是左右滑动还是上下滑动
         * (不考虑对角线)
         */

        if (valueX > ScreenUtil.dip2px(this, 30)
                && viewPager.getIsTouch()) {
            downY = moveY;
            ((CZ) list.get(viewPager.getCurrentItem())).setListTouch(false);
        } else {
            int abs = Math.abs(value);
            // Finger moving down slides flayout down by the same distance, clamped at 0; e.g. Y
            // -100 moved 40 gives -60, moved 150 gives 50, which becomes 0.
            if (value > 0) {
                int v = (int) (flayout.getY() + abs);

                if (v > 0) {
                    v = 0;
                }
                // isLoadAni is true only after a fade-in began, so the fade-out starts once per
                // drag instead of on every move event.
                if (re_top.getVisibility() == View.VISIBLE && isLoadAni) {
                    isLoadAni = false;
                    // 100 ms fade from opaque to clear; CAnimation.onAnimationEnd then flips
                    // re_top to INVISIBLE.
                    AlphaAnimation an = new AlphaAnimation(1, 0);
                    an.setDuration(100);
                    CAnimation c = new CAnimation(false);
                    an.setAnimationListener(c);
                    re_top.startAnimation(an);
                }
                isTop = false;
                flayout.setY(v);
            } else if (value < 0) {
                // Finger moving up slides flayout up; e.g. with rela_title 600 px and re_top 100
                // px the limit is -500, so Y -480 moved up 50 gives -530, clamped to -500.
                int v = (int) (flayout.getY() - abs);
                int arr[] = new int[2];
                rG.getLocationOnScreen(arr);
                CZ f;
                f = (CZ) list.get(viewPager.getCurrentItem());
                // The list is blocked while the header is still sliding, so this move goes to
                // flayout rather than the list.
                f.setListTouch(false);
                int height = rela_title.getHeight() - re_top.getHeight();
                // Reaching the limit pins flayout, hands scrolling to the list and marks the
                // header as covered.
                if (v < -height) {
                    v = -(rela_title.getHeight() - re_top.getHeight());
                    f.setListTouch(true);
                    isTop = true;
                    // The fade-in starts only when the bar is hidden and no fade-in is pending, so
                    // it fires once per arrival at the top.
                    if (re_top.getVisibility() != View.VISIBLE && isLoadAni == false) {
                        isLoadAni = true;
                        AlphaAnimation a = new AlphaAnimation(0, 1);
                        a.setDuration(100);
                        CAnimation c = new CAnimation(false);
                        a.setAnimationListener(c);
                        re_top.startAnimation(a);
                    }
                }
                flayout.setY(v);
            }
            // Resetting downY makes the next move measure from here, and pager touch is turned
            // back on after vertical handling.
            downY = moveY;
            viewPager.setIsTouch(true);
        }
    }

    /**
     * Delivers buyReceiver and newlyDetailBro inside the app; myNetReceiver goes through the
     * context instead, because connectivity changes are system broadcasts.
     */
    private LocalBroadcastManager localBroadcastManager;
    private boolean titile_show;


    /**
     * Records which fade last started: true after a fade-in, false after a fade-out.
     */
    private boolean isLoadAni = false;


    /**
     * Static overload of getIntent with extra parameters; it writes the "courseName" and "id"
     * extras that onCreate reads back through the instance getIntent().
     */
    public static Intent getIntent(Context context, String courseName, int id) {
        Intent intent = new Intent(context, NewlyCourseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseName", courseName);
        bundle.putInt("id", id);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: metrics are needed by initView, initView must find viewPager before init
        // sets its adapter, listeners attach to found views, and loadData runs last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_newly_detaile);
        bundle = getIntent().getExtras();
        // Without extras there is no course id, so the screen shows a toast and closes.
        if (bundle == null) {
            ToastUtil.toastShort("获取课程信息失败");
            finish();
        } else {
            courseName = bundle.getString("courseName");
            courseId = bundle.getInt("id");

            hashMap = new HashMap<String, ArrayList<CourseIntroduce>>();
            DisplayMetrics metric = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metric);
            windowswidth = metric.widthPixels; // 屏幕宽度（像素）
            windowheight = metric.heightPixels; // 屏幕高度（像素）
            initView();
            is_aikexue = Config.isSrrelAikeXue();
            init();
            initListening();
            loadData();

        }

    }

    /**
     * Null until deData parses a response with code 0; callers check this to see whether the
     * detail has loaded.
     */
    public CourseNewlyBean getCourseNewlyBean() {
        return courseNewlyBean;
    }

    /**
     * All click listeners go to onClick; the pager and radio group listeners keep tab and page in
     * step.
     */
    private void initListening() {
        viewPager.addOnPageChangeListener(this);
        rG.setOnCheckedChangeListener(this);
        newly_course_head_masking.setOnClickListener(this);
        img_titile_background.setOnClickListener(this);
        img_back.setOnClickListener(this);
        newly_course_buy.setOnClickListener(this);
        btn_service.setOnClickListener(this);

    }

    /**
     * Clearing is_load_data stops a pending ten-second retry from calling loadData after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        is_load_data = false;
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(buyReceiver);
        if (myNetReceiver != null && localBroadcastManager != null)
            unregisterReceiver(myNetReceiver);

        if (newlyDetailBro != null)
            localBroadcastManager.unregisterReceiver(newlyDetailBro);
    }

    private void init() {


        // Local receiver for "order_result_action", whose broadcasts update the purchase state
        // through buyReceiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(buyReceiver, new IntentFilter("order_result_action"));

        registerReceiver(myNetReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        // Page order is fixed: 0 detail, 1 contents or tests, 2 comments; onActivityResult,
        // clickBuy, purchaseCallBack and the receivers cast list.get(1) and list.get(2) to these
        // types.
        list = new ArrayList<>();
        list.add(new FragmentNewlyCourseDetail());
        list.add(new FragmentNewlyCourseOrTestContents());
        list.add(new FragmentVPComment());
        adapter = new NewlyCoursePagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);

        // Listens for NEWLY_COURWSE_TEST_BRO so other screens can make page 1 reload its PC data.
        newlyDetailBro = new NewlyDetailBro();
        localBroadcastManager.registerReceiver(newlyDetailBro, new IntentFilter(NEWLY_COURWSE_TEST_BRO));
    }

    private NewlyDetailBro newlyDetailBro;

    /**
     * On each broadcast it reloads page 1's PC data; the intent's contents are not read.
     */
    class NewlyDetailBro extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((FragmentNewlyCourseOrTestContents) list.get(1)).upPCData();
        }
    }

    /**
     * Action string for the local broadcast handled by NewlyDetailBro; public so other components
     * can send it.
     */
    public static final String NEWLY_COURWSE_TEST_BRO = "newlytestbro";

    /**
     * Only requestCode is checked; the page-1 refresh runs whatever resultCode or data comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOAD_TEST) {
            ((FragmentNewlyCourseOrTestContents) list.get(1)).upTestData();
        } else if (requestCode == LOAD_PC) {
            ((FragmentNewlyCourseOrTestContents) list.get(1)).upPCData();
        }

    }

    /**
     * The first tab is checked before initListening attaches listeners, so no page change fires
     * here; the pager is sized to screen height minus 190 dp, the bottom bar is placed 85 dp above
     * the screen bottom.
     */
    public void initView() {
        ra_r2 = (RadioButton) findViewById(R.id.newly_course_r2);
        flayout = (FrameLayout) findViewById(R.id.fragment_course);

        viewPager = (CViewPager) findViewById(R.id.viewpager_course);
        // With three pages a limit of 3 keeps every page attached while off screen.
        viewPager.setOffscreenPageLimit(3);
        rG = (RadioGroup) findViewById(R.id.course_rg);  // 按钮切换
        re_top = (RelativeLayout) findViewById(R.id.rela_top);

        rela_title = (RelativeLayout) findViewById(R.id.rela_title);
        rela_botton = (RelativeLayout) findViewById(R.id.rela_botton);

        img_titile_background = (org.cny.awf.view.ImageView) findViewById(R.id.course_title_background);  // 标题
        newly_course_head_masking = (RelativeLayout) findViewById(R.id.newly_course_head_masking);  // 头部遮罩
        course_newly_tv_title = (TextView) findViewById(R.id.course_newly_tv_title);
        newly_course_name = (TextView) findViewById(R.id.newly_course_name);    // 课程名称
        newly_attend_person = (TextView) findViewById(R.id.newly_attend_person);  // 参与人数
        newly_start_time = (TextView) findViewById(R.id.newly_start_time);  // 开课时间
        img_back = (ImageView) findViewById(R.id.img_back);   // 返回
        newly_course_buy = (Button) findViewById(R.id.newly_course_buy);    // 购买
        btn_service = (Button) findViewById(R.id.btn_service);   // 服务
        layout_titile = (LinearLayout) findViewById(R.id.layout_titile);  // title
        img_start_time = (ImageView) findViewById(R.id.img_start_time);  // 开始时间图标

        ((RadioButton) rG.getChildAt(0)).setChecked(true);


        // E.g. on a 1920 px screen where ScreenUtil.dip2px gives 570 px for 190 dp, the pager is
        // 1350 px tall.
        LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        par.height = windowheight - ScreenUtil.dip2px(this, 190);
        par.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.setLayoutParams(par);

        // The title changes only for a non-empty name, so layout defaults stay otherwise.
        if (courseName != null && !"".equals(courseName)) {
            course_newly_tv_title.setText(courseName);
            newly_course_name.setText(courseName);
        }

        // Top margin places the bottom bar windowheight minus 85 dp (converted by
        // ScreenUtil.dip2px) from the top.
        ViewGroup.MarginLayoutParams mar = (ViewGroup.MarginLayoutParams) rela_botton.getLayoutParams();
        mar.setMargins(0, windowheight - ScreenUtil.dip2px(this, 85), 0, 0);
        rela_botton.setLayoutParams(mar);

    }

    /**
     * Lets a caller set the reference point that judgeAction measures from.
     */
    public void setDownXY(int X, int Y) {
        downX = X;
        downY = Y;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Raw screen coordinates are used, so the values do not shift as flayout moves under the
        // finger.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = (int) ev.getRawY();
            downX = (int) ev.getRawX();
        }
        // A move goes to judgeAction when the current list takes touch, or, when it does not, only
        // while flayout is not pinned at its top limit.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            CZ f;
            {
                f = (CZ) list.get(viewPager.getCurrentItem());
                if (f.getIsTouch()) {
                    judgeAction((int) ev.getRawY(), (int) ev.getRawX());
                } else {
                    if (!f.getIsTouch()) {   // 如果当前listview不可以点击
                        if (flayout.getY() != -(rela_title.getHeight() - re_top.getHeight())) {  // 除去tabLayout条的高度
                            judgeAction((int) ev.getRawY(), (int) ev.getRawX());
                        }
                    }
                }
            }
        }

        // Any non-move event, such as down or up, lets the current list take touch again, so a new
        // gesture starts from that state.
        if (ev.getAction() != MotionEvent.ACTION_MOVE) {
            CZ f;
            f = (CZ) list.get(viewPager.getCurrentItem());
            f.setListTouch(true);
        }
        // Lifting the finger also turns pager touch back on after a horizontal swipe.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            viewPager.setIsTouch(true);
        }
        // The event is always passed on, so child views still get it after the header handling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onAnimationEnd flips re_top's visibility from its current state, so the same listener ends
     * both the fade-in and the fade-out.
     */
    class CAnimation implements Animation.AnimationListener {
        public boolean isShow;

        public CAnimation(boolean isShow) {
            this.isShow = isShow;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (re_top.getVisibility() == View.VISIBLE) {
                re_top.setVisibility(View.INVISIBLE);
            } else {
                re_top.setVisibility(View.VISIBLE);
            }
            // Clearing the animation after the flip drops the finished fade so the new visibility
            // shows as is.
            re_top.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * position must be a valid child index of rG; pages 0 to 2 map to the three radio buttons.
     */
    private void setRadioButtom(int position) {
        ((RadioButton) rG.getChildAt(position)).setChecked(true);
    }

    /**
     * Public toggle of the top bar with no fade; it does not change isLoadAni.
     */
    public void showHideTitile() {
        if (re_top.getVisibility() != View.VISIBLE) {
            re_top.setVisibility(View.VISIBLE);
        } else {
            re_top.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 课程详情请求回调，失败时10秒后重新加载
     */
    class CHCall extends HCallback.HCacheCallback {

        /**
         * A cached response goes through deData just like a fresh one, so the screen can fill
         * before the network answers.
         */
        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            deData(cache);
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            // The toast depends on connectivity; the retry below runs in both cases.
            boolean isNet = isNetworkAvailable(NewlyCourseDetailActivity.this);
            if (isNet == false) {
                ToastUtil.toastShort("获取数据失败，请打开网络！");
            } else {
                ToastUtil.toastShort("获取数据失败！");
            }
            // is_load_data is checked before sleeping and again on the UI thread, so onDestroy
            // during the ten-second wait stops the reload.
            if (is_load_data) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (is_load_data) {
                                    loadData();
                                }
                            }
                        });
                    }
                }).start();
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            deData(s);

        }
    }


    /**
     * showButton runs first on every call; a null or empty body changes nothing else, code 0 fills
     * the screen, 301 asks for login and reloads, other codes are ignored; a missing "code" or
     * "msg" key throws JSONException to the caller.
     */
    public void deData(String cache) throws JSONException {
        showButton();
        if (cache != null && !"".equals(cache)) {
            JSONObject obj = new JSONObject(cache);
            int code = obj.getInt("code");
            String msg = obj.getString("msg");
            if (code == 0) {

                // Gson maps the "data" object onto CourseNewlyBean, replacing any bean from an
                // earlier response.
                JSONObject dataObj = obj.getJSONObject("data");
                Gson gson = new Gson();
                courseNewlyBean = gson.fromJson(dataObj.toString(), new TypeToken<CourseNewlyBean>() {
                }.getType());

                teach_id = courseNewlyBean.getUser();

                settingView(courseNewlyBean);
                // Set after settingView so the flag is raised only once the header and button are
                // filled.
                is_load_detail = true;

                showVPComment();

            } else if (code == 301) {
                ToastUtil.toastShort("请重新登陆:" + msg);
                // After login completes, loadData sends the request again with the new token.
                Dysso.createInstance(this).login(this, new Token() {
                    @Override
                    public void onComplete(SSOHTTP data) {
                        super.onComplete(data);
                        loadData();
                    }
                });
            }
        }
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo reports CONNECTED, not only the
     * active one; false when the service or list is null.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Abstract adapter with empty callbacks, so anonymous login listeners in this class override
     * only onComplete.
     */
    public abstract class Token implements SSOListener {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(SSOHTTP data) {

        }
    }

    public void clickBuy() {
        // Course type "20" marks a test bank; it changes the toasts and stops the jump to course
        // content.
        boolean isTest = "20".equals(courseNewlyBean.getCourseType());


        Dysso.createInstance(this);
        // Without a valid session the user logs in first; on completion the detail, button,
        // comments page and page 1 reload.
        if (!Dysso.createInstance(this).isSessionValid()) { // 返回此应用的登录状态是否有效
            ToastUtil.toastShort("请先登录！");
            Dysso.createInstance(this).login(this, new Token() {

                @Override
                public void onComplete(SSOHTTP data) {
                    super.onComplete(data);
                    loadData();
                    setBuy();
                    showVPComment();
                    ((FragmentVPComment) list.get(2)).showHiteButton();
                    ((FragmentNewlyCourseOrTestContents) list.get(1)).loadUrl();
                }
            });
        } else if (courseNewlyBean.getUser() == Dysso.getUid()) {

            if (isTest) {
                ToastUtil.toastShort("不允许参与自己的题库!");
            } else {
                ToastUtil.toastShort("不允许参与自己的课程!");
            }
        } else if (courseNewlyBean.isHasUserPurchased()) {
            //已购买
            if (courseNewlyBean != null) {
                // getTimeByDateStr returns 0 when the start time cannot be parsed, so such a
                // course counts as already started.
                long startTime = getTimeByDateStr(courseNewlyBean.getStartTime());
                long CurrentTime = System.currentTimeMillis();
                if (CurrentTime < startTime) {

                    if (isTest) {
                        ToastUtil.toastShort("答题时间还没到!");
                    } else {
                        ToastUtil.toastShort("开课时间还没到!");
                    }
                } else if (!isTest) {
                    jumpToCourse();
                }
            } else {
                if (!isTest) {
                    jumpToCourse();
                }
            }
        } else {
            // A price of 0 sends a join request handled by purchaseCallBack; any other price opens
            // the order screen.
            if (courseNewlyBean.getTotalPrice() == 0) {
                //去服务器参与
                createProgressDialog();
                H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), purchaseCallBack);
                String path = Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken();
            } else {    // 有费用处理逻辑
                //去下单
                OrderCourse ope = new OrderCourse(
                        Dysso.getUid(),
                        courseNewlyBean.getUser(),
                        courseId,
                        courseNewlyBean.getName(),
                        courseNewlyBean.getTotalPrice(),
                        Dysso.getToken(),
                        courseNewlyBean.getCourseType(),
                        courseNewlyBean.getBankId());
                // The link id is copied to the order when the bean is present.
                if (getCourseNewlyBean() != null) {
                    ope.setLinkId(getCourseNewlyBean().getLinkId());
                }
                // The order result returns later through the "order_result_action" broadcast
                // handled by buyReceiver.
                Intent intent = new Intent(this, OrderVerifyActivity.class);
                intent.putExtra("order_course", ope);
                startActivity(intent);
            }
        }
    }

    /**
     * 免费参与课程的请求回调
     */
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
        // Handles the free-join request; each dealData path ends by closing the loading dialog
        // opened in clickBuy.
        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            dealData(cache);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            ToastUtil.toastShort("当前网络不可用，请检查");
            hideProgressDialog();
        }

        // Code 0 marks the bean purchased and opens the content; 301 asks for login and reloads;
        // other codes go to diffO with the server message; a body that is not JSON is ignored
        // apart from closing the dialog.
        public void dealData(String cache) {
            JSONObject jsonObject_al = null;
            try {
                jsonObject_al = new JSONObject(cache);
                int code = jsonObject_al.getInt("code");
                if (code == 0) {

                    // updateBtn sets a first label, then setBuy rewrites it from the new purchase
                    // state when the session is valid.
                    updateBtn();
                    ToastUtil.toastShort("参与课程成功");
                    getCourseNewlyBean().setHasUserPurchased(true);
                    setBuy();
                    differentToast();
                    ((FragmentVPComment) list.get(2)).showHiteButton();

                } else if (code == 301) {
                    ToastUtil.toastShort("登陆失效，请先登录！");
                    // After login the detail, button and comments page reload; the join request is
                    // not sent again.
                    Dysso.createInstance(NewlyCourseDetailActivity.this).login(NewlyCourseDetailActivity.this, new Token() {
                        @Override
                        public void onComplete(SSOHTTP data) {
                            super.onComplete(data);
                            loadData();
                            setBuy();
                            showVPComment();
                        }
                    });
                } else {
                    // Concatenating with "" turns any JSON value, including a non-string, into
                    // text for diffO.
                    String msg = jsonObject_al.get("msg") + "";
                    diffO(msg);
                }
            } catch (JSONException e) {

            }

            hideProgressDialog();

        }

        // Zero price gives the free-study label, any other price the start-study label.
        private void updateBtn() {
            if (courseNewlyBean.getTotalPrice() == 0) {
                newly_course_buy.setText("免 费 学 习");
            } else {
                newly_course_buy.setText("开 始 学 习");
            }
        }

        // The server's "already joined" message is treated like success and opens the content; any
        // other message is just shown.
        private void diffO(String msg) {


            if (!msg.equals("你已经参与过这门课程")) {
                ToastUtil.toastShort(msg);
            } else {
                differentToast();
            }
        }

        // Test banks go to doPaperTest; courses open only when their start time is before now.
        @SuppressLint("SimpleDateFormat")
        private void differentToast() {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar current_cal = Calendar.getInstance();// 当前系统时间的日历
            // start_cal is created after current_cal and keeps that time when parsing fails, so an
            // unparseable start time leads to the not-started toast.
            Calendar start_cal = Calendar.getInstance();// 课程 开始时间的日历

            try {
                start_cal.setTime(sf.parse(courseNewlyBean.getStartTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if ("20".equals(getCourseNewlyBean().getCourseType())) {
                ToastUtil.toastShort("参与题库成功！");
                doPaperTest();
            } else if (start_cal.getTimeInMillis() < current_cal.getTimeInMillis()) {
                // A non-empty detail URL opens the link screen; otherwise the content screen gets
                // the id, name, owner and link id.
                if (courseNewlyBean.getDetailUrl() != null && !"".equals(courseNewlyBean.getDetailUrl())) {
                    Intent it = new Intent(NewlyCourseDetailActivity.this, CourseNewLinkActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("LinkUrl", courseNewlyBean.getDetailUrl());
                    bundle.putInt("courseId", courseId);
                    bundle.putString("courseName", courseNewlyBean.getName());
                    bundle.putInt("pageNumber", 0);
                    bundle.putInt("courseAuthorId", courseNewlyBean.getUser());
                    bundle.putBoolean("hasPurchased", courseNewlyBean.isHasUserPurchased());
                    it.putExtras(bundle);
                    startActivity(it);
                } else {
                    Intent it = new Intent(NewlyCourseDetailActivity.this, CourseContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("ID", courseId);
                    bundle.putString("courseName", courseNewlyBean.getName());
                    bundle.putInt("uid", courseNewlyBean.getUser());
                    bundle.putString("linkId", courseNewlyBean.getLinkId());
                    it.putExtra("Course_ID", bundle);
                    startActivity(it);
                }
            } else {
                ToastUtil.toastShort("开课时间还没到");
            }

        }
    };

    /**
     * Same two targets as in differentToast, but the content screen also gets a CourseDetail built
     * from the bean under "detail".
     */
    private void jumpToCourse() {
        if (courseNewlyBean.getDetailUrl() != null && !"".equals(courseNewlyBean.getDetailUrl())) {
            Intent it = new Intent(NewlyCourseDetailActivity.this, CourseNewLinkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("LinkUrl", courseNewlyBean.getDetailUrl());
            bundle.putInt("courseId", courseId);
            bundle.putString("courseName", courseNewlyBean.getName());
            bundle.putInt("pageNumber", 0);
            bundle.putInt("courseAuthorId", courseNewlyBean.getUser());
            bundle.putBoolean("hasPurchased", courseNewlyBean.isHasUserPurchased());
            it.putExtras(bundle);
            startActivity(it);
        } else {
            Intent it = new Intent(NewlyCourseDetailActivity.this, CourseContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", courseId);
            bundle.putString("courseName", courseNewlyBean.getName());
            bundle.putInt("uid", courseNewlyBean.getUser());
            bundle.putString("linkId", courseNewlyBean.getLinkId());

            CourseDetail courseDetail = new CourseDetail();
            courseDetail.setCourseType(courseNewlyBean.getCourseType());
            courseDetail.setDetailUrl(courseNewlyBean.getDetailUrl());
            courseDetail.setTotalPrice(courseNewlyBean.getTotalPrice());

            // Guide names are copied one entry at a time into CourseDetail's own GuideNames type,
            // keeping uid and uname.
            List<CourseNewlyBean.GuideNames> li = courseNewlyBean.getGuideNames();
            List<CourseDetail.GuideNames> li2 = new ArrayList<>();
            for (int i = 0; i < li.size(); i++) {
                CourseDetail.GuideNames g = new CourseDetail.GuideNames();
                CourseNewlyBean.GuideNames entity = li.get(i);
                g.setUid(entity.getUid());
                g.setUname(entity.getUname());
                li2.add(g);

            }
            courseDetail.setGuideNames(li2);
            bundle.putSerializable("detail", courseDetail);
            it.putExtra("Course_ID", bundle);
            startActivity(it);
        }
    }


    /**
     * 去除标题  去除 购买和服务
     */
    private void hideButton(boolean b) {
        if (b)
            rG.setVisibility(View.GONE);
        newly_course_buy.setVisibility(View.INVISIBLE);
        btn_service.setVisibility(View.INVISIBLE);
        layout_titile.setVisibility(View.GONE);
        newly_course_name.setVisibility(View.GONE);
        rela_botton.setBackgroundColor(Color.WHITE);

    }

    /**
     * 显示购买标题
     */
    private void showButton() {
        rG.setVisibility(View.VISIBLE);
        rela_botton.setBackgroundColor(getResources().getColor(R.color.detail_botton_menu_color));
        newly_course_buy.setVisibility(View.VISIBLE);
        btn_service.setVisibility(View.VISIBLE);
        layout_titile.setVisibility(View.VISIBLE);
        newly_course_name.setVisibility(View.VISIBLE);


    }


    /**
     * 将yyyy-MM-dd HH:mm:ss格式的字符串转换成毫秒
     *
     * @param str
     */
    private long getTimeByDateStr(String str) {

        long bestTime = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt = sdf.parse(str);
            bestTime = dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bestTime;

    }


    /**
     * 设置按钮的文字内容
     */
    public void setBuy() {
        if (Dysso.createInstance(this).isSessionValid() && courseNewlyBean != null) {
            boolean isTest = "20".equals(courseNewlyBean.getCourseType());

            if (courseNewlyBean.getUser() == Dysso.getUid()) {
                if (isTest) {
                    newly_course_buy.setText("进 入 题 库");
                } else {
                    newly_course_buy.setText("进 入 课 程");
                }
            } else if (courseNewlyBean.isHasUserPurchased()) {     //已经参与过课程
                // A joined test bank also gets the green background; a purchased course just
                // offers entry.
                if (isTest) {
                    newly_course_buy.setText("已 经 参 与");
                    newly_course_buy.setBackgroundResource(R.drawable.shape_bg_green_sel_con);
                } else {
                    newly_course_buy.setText("进 入 课 程");
                }
            } else {
                // The price value is joined directly after ￥; zero or less shows a free label.
                if (courseNewlyBean.getTotalPrice() > 0) {
                    newly_course_buy.setText("￥" + courseNewlyBean.getTotalPrice() + " | 立即购买");
                } else {
                    if (isTest) {
                        newly_course_buy.setText("免 费 参 与");
                    } else {
                        newly_course_buy.setText("免 费 学 习");
                    }
                }
            }
        }
    }

    /**
     * Refreshes the label when the user returns, e.g. from login or the order screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setBuy();
    }

    /**
     * 加载详情
     */
    private void loadData() {
        // Without a network no request is made and the buttons are hidden; myNetReceiver calls
        // loadData again once a network appears.
        if (!isNetworkAvailable(this)) {
            hideButton(false);
        } else {
            String s = Config.getCourseDetailURL() + courseId;
            // The course id and current token are appended to the detail URL; CHCall handles
            // cache, success and errors.
            H.doGet(this, Config.getCourseDetailURL() + courseId + "&token=" + Dysso.getToken(), new CHCall());   // 获得课程详情
        }

    }

    private void settingView(CourseNewlyBean bean) {
        String[] arrImgs = null;
        // imgs is a comma-separated list; e.g. "a.jpg,b.jpg" splits into two and a.jpg becomes the
        // header image, a single non-empty value is used as is.
        boolean index = bean.getImgs() != null && bean.getImgs().contains(",");
        if (index) {
            arrImgs = bean.getImgs().split(",");
        } else if (bean.getImgs() != null && !"".equals(bean.getImgs())) {
            arrImgs = new String[1];
            arrImgs[0] = bean.getImgs();
        }
        if (arrImgs != null) {
            if (arrImgs.length > 0) {
                img_titile_background.setUrl(arrImgs[0]);
            }
        }

        // Owners get no service button, since they cannot chat with themselves.
        if (getCourseNewlyBean().getUser() == Dysso.getUid()) {
            btn_service.setVisibility(View.GONE);
        }
        //设置标题
        course_newly_tv_title.setText(ScreenUtil.judgeString(bean.getName(), 10));
        newly_course_name.setText(ScreenUtil.judgeString(bean.getName(), 30));
        //设置参与的人数
        newly_attend_person.setText("" + bean.getJoinCnt());

        //获取开课时间
        String  startTime = bean.getStartTime().split(" ")[0];
        if (startTime.equals("0000-00-00")) {
            img_start_time.setVisibility(View.GONE);
            newly_start_time.setVisibility(View.GONE);
        } else {
            newly_start_time.setText(bean.getStartTime().split(" ")[0]);
        }

        boolean isTest = "20".equals(courseNewlyBean.getCourseType());
        // Test banks relabel the second tab as papers.
        if(isTest){
            ra_r2.setText("试卷");
        }

        //设置按钮的文字内容
        if (courseNewlyBean.isHasUserPurchased()) {     //已经参与过课程
            if (isTest) {
                newly_course_buy.setText("已 经 参 与");
                newly_course_buy.setEnabled(false);
                newly_course_buy.setBackgroundResource(R.drawable.shape_bg_green_sel_con);
            } else {
                newly_course_buy.setText("进 入 课 程");
            }
        } else {        //未参加过课程
            if (courseNewlyBean.getTotalPrice() > 0) {
                newly_course_buy.setVisibility(View.VISIBLE);
                newly_course_buy.setText("￥" + bean.getTotalPrice() + " | 立即购买");
            } else {
                if (isTest) {
                    newly_course_buy.setText("免 费 参 与");
                } else {
                    newly_course_buy.setText("免 费 学 习");
                }
            }
        }
    }

    /**
     * Same Gson mapping as deData but returns the result; the local name shadows the field, which
     * is not updated.
     */
    private CourseNewlyBean parseJson(String json) {
        Gson gson = new Gson();
        CourseNewlyBean courseNewlyBean = gson.fromJson(json,  new TypeToken<CourseNewlyBean>() {
        }.getType());
        return courseNewlyBean;
    }

    /**
     * Set true after the first successful detail parse; public so other components can read it.
     */
    public boolean is_load_detail;
    /**
     * Starts true and is cleared in onDestroy; the retry in CHCall.onError checks it twice.
     */
    private boolean is_load_data = true;

    /**
     * The comments page is the last entry, so its index follows the list size: 2 with three pages,
     * 1 with two.
     */
    private void showVPComment() {
        if (list.size() == 3) {
            ((FragmentVPComment) list.get(2)).lazyLoad();
        } else if (list.size() == 2) {
            ((FragmentVPComment) list.get(1)).lazyLoad();
        }
    }

    /**
     * 购买
     */
    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        // Only moves a loaded, not-yet-purchased bean forward; a missing "order_result" extra
        // reads as false, and the label refreshes only on a true result.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getCourseNewlyBean() != null) // 购买页面传来的购买信息
                if (!getCourseNewlyBean().isHasUserPurchased()) {
                    getCourseNewlyBean().setHasUserPurchased(intent
                            .getBooleanExtra("order_result", false));
                    if (getCourseNewlyBean().isHasUserPurchased()) {
                        setBuy();
                    }
                }
        }
    };

    /**
     * 网络监听接收器
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        // An available active network shows the buttons and reloads the detail; no network hides
        // the buy and service buttons but leaves the tabs.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {  // 网络变化
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();  // 获取网络信息
                if (netInfo != null && netInfo.isAvailable()) {
                    showButton();
                    String typeName = netInfo.getTypeName();
                    loadData();
                } else {
                    hideButton(false);  // 如果没有网络，将购买和服务去掉
                }
            }
        }
    };

    /**
     * Needs askItem set from outside; its ext JSON gives the begin time, compared in milliseconds
     * with the current time, and any exception is printed and swallowed.
     */
    private void doPaperTest() {
        try {
            if (askItem != null) {
                Gson gson = new Gson();
                QBTestItem.QBTestExtra extra = gson.fromJson(askItem.getExt(), QBTestItem.QBTestExtra.class);
                long beginTime = extra.getBegin();
                // Owners cannot take their own test, even after the join succeeded.
                if (getCourseNewlyBean().getUser() == Dysso.getUid()) {
                    ToastUtil.toastShort("不允许参加自己的题库！");
                    return;
                }
                if (beginTime > System.currentTimeMillis()) {
                    Tools.toastShort(this, getString(R.string.toast_course_paper_no_start));
                } else {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    intent.setClass(this, EbsMainActivity.class);
                    bundle.putInt("paperId", askItem.getId());
                    bundle.putInt("bankId", askItem.getBankId());
                    bundle.putString("status", askItem.getA_status());
                    bundle.putInt("p2bId", askItem.getP2bId());

                    // With several answer ids the last is sent, e.g. "11,12,13" gives aid 13; an
                    // empty string sends no aid.
                    if (!askItem.getAnswerIds().equals("")) {
                        String[] anser = askItem.getAnswerIds().split(",");
                        bundle.putInt("aid", Integer.parseInt(anser[askItem.getAnswerIds().split(",").length - 1]));
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示加载对话框
     */
    private void createProgressDialog() {
        // A new dialog is created on every call, so the earlier one is closed first.
        hideProgressDialog();
        loadingDialog = new LoadingDialog(NewlyCourseDetailActivity.this, "加载中，请稍候... ");
        loadingDialog.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls, as in
     * createProgressDialog, are harmless.
     */
    private void hideProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 参与课程的请求回调
     */
    class ParticpationHCall extends HCallback.HCacheCallback {
        /**
         * Join-request callback: code 0 shows a success toast; other codes go to diffO, and JSON
         * errors are ignored.
         */
        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            dealData(cache);
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            // Failure toast depends only on connectivity; no retry is scheduled.
            boolean isNet = isNetworkAvailable(NewlyCourseDetailActivity.this);
            if (isNet == false) {
                ToastUtil.toastShort("参与课程失败,请检查网络！");
            } else {
                ToastUtil.toastShort("参与课程失败！");
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            dealData(s);
        }

        public void dealData(String cache) {
            try {
                JSONObject jsonObject_al = new JSONObject(cache);
                if (jsonObject_al.getInt("code") == 0) {
                    ToastUtil.toastShort("参与课程成功");
                } else {
                    String msg = jsonObject_al.get("msg") + "";
                    diffO(msg);
                }
            } catch (JSONException e) {

            }
        }

        /**
         * Shows only the "already joined" message; any other message is dropped.
         */
        private void diffO(String msg) {
            if (msg.equals("你已经参与过这门课程")) {
                ToastUtil.toastShort(msg);
            }
        }
    }

    /**
     * Chat starter used by jumpIMChat: onDone is passed to the parent only while the loading
     * dialog still shows, then the dialog is closed and the result code checked.
     */
    class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {

        public MslChatAtyStarterWithCheckLogin(Context ctx) {
            super(ctx);
        }

        public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHide, String color) {
            super(ctx, isHide, color);
        }

        @Override
        public void onDone(int code, Object args) {
            if (loadingDialog.isShowing()) {
                super.onDone(code, args);
                hideProgressDialog();
            }

            // 301 means the chat needs a fresh login; the listener is empty, so the chat is not
            // reopened afterwards.
            if (code == 301) {
                ToastUtil.toastShort("请重新登录！");

                Dysso sso = Dysso.createInstance(NewlyCourseDetailActivity.this);
                sso.login(NewlyCourseDetailActivity.this, new SSOListener() {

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
}
