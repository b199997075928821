/*
 * Shows the detail screen for one question bank, identified by the "id" extra. The screen fetches
 * the bank's detail JSON over HTTP, first from cache and then from the network, and uses it to
 * fill the header, a cover-image carousel, the feature buttons and the join/buy button. A two-page
 * pager has a sliding cursor under its tabs, and a second copy of the tab menu is pinned to the
 * top while the page scrolls. Joining runs through SSO login: a free bank is joined with one
 * request, and a paid one opens an order screen. The purchase state is updated from the detail
 * reply, the join reply, a returned activity result and a local broadcast. onCreate must call init
 * before initListener and before loading, because the listeners and callbacks use views that init
 * looks up.
 */
package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.CDScrollView;
import com.dy.rcp.view.CDViewPager;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AdvViewPagerAdapter;
import com.dy.rcp.view.adapter.CourseDetailViewPageAdapter;
import com.dy.rcp.view.adapter.RightPopListAdapter;
import com.dy.rcp.view.fragment.FragmentVPComment;
import com.dy.rcp.view.fragment.FragmentVPIntroduce;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionPoolDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, CDScrollView.OnCDScrollListener, FragmentVPComment.VPUpdateHeigthListener {

    private static Logger L = LoggerFactory.getLogger(QuestionPoolDetailActivity.class);
    /**
     * Pixel width of the cursor bitmap, read in init_cursor and used to derive offSet and one.
     */
    private int        bmpW;
    private android.widget.ImageView backImageView;
    private android.widget.ImageView menuImageView;
    private TextView   tittleBarText;//标题栏文字
    private TextView   instroduceTv;
    private TextView   pingjiaTv;
    private TextView   taolunTv;
    private TextView   instroduceTv1;
    private TextView   pingjiaTv1;
    private TextView   taolunTv1;
    private android.widget.ImageView cursor_iv;
    private android.widget.ImageView cursor_iv1;
    private LinearLayout           viewPage_menu_f;
    private LinearLayout           top_viewPage_menu;
    private ListView               rightPoplist;
    private RightPopListAdapter    rightPopListAdapter;
    private Dysso                  sso;
    private Context                context;
    private AnimationDrawable      animationDrawable;
    /**
     * Purchase flag written by the detail reply, the join reply, onActivityResult and buyReceiver,
     * and read when building the bundle for the extend screen.
     */
    public  boolean                hasPurchased    = false;
    /**
     * Set once a cached detail body has been parsed, so onError knows whether the screen already
     * shows content.
     */
    private boolean                hasReadCache    = false;
    private LinearLayout           topLayout;
    private ImageView animationLoading;
    private Bundle         bundle;
    private CourseDetail   courseDetail;
    private PopupWindow    rightpopupWindow;
    private TextView       detailName;
    private TextView       detailRatingNum;
    private TextView       detailLearns;
    private TextView       hasUserPurchasedTv;
    private TextView       tv_total_price;
    private RatingBar      detailRating;


    private LoadingDialog loadingDialog;

    private FragmentVPComment fragmentEvaluate;

    private CDScrollView    verticalScrollView;
    private View rightPopupWindow_view;
    private Button yinyin;
    private View parentView;
    /**
     * Horizontal gap left on each side of the cursor bitmap inside one tab slot, in pixels.
     */
    private int    offSet          = 0;
    /**
     * Index of the selected tab page, used as the start point of the next cursor animation.
     */
    private int    currIndex       = 0;
    private Button test;

    public Button enter;

    private Button active;
    private Button ask;
    public String courseName;
    public int courseAuthorId;
    public int guidId;
    private AdvViewPagerAdapter image_vpAdapter;
    private ViewPager image_viewPager;
    private CDViewPager                          mViewPager;
    private ArrayList<View>         course_views;
    /**
     * Index of the cover page whose dot is currently shown disabled.
     */
    private int                     currentIndex    = 0;
    private String[]                pics;
    private android.widget.ImageView[] points;
    /**
     * Scratch index that the auto-scroll runnable uses to compute the next cover page.
     */
    private int                point_index = 0;
    /**
     * Created during field initialisation on the activity's main thread, so posted runnables run
     * on the UI thread.
     */
    Handler            handler     = new Handler();
    /**
     * Pixel distance between the cursor positions of two neighbouring tabs, equal to 2 * offSet +
     * bmpW.
     */
    private int                one         = 0;
    public int qb_bankId;
    public  boolean isfresh = false;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Starts at 1. The first parsed detail builds the carousel and starts the timer, then
     * increments it, so later reloads skip that step.
     */
    private int LOADTYPE = 1;
    public int     course_id;
    private View noInternetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the inflated layout.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and setFeatureInt can
        // only be called after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.qb_detail_activity);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
        // The HTTP helper's shared context is pointed at the application before any request below is
        // issued.
        H.CTX = getApplicationContext();
        context = this;

        hasPurchased = false;
        bundle = getIntent().getExtras();

        // The bank id comes from the "id" extra and is appended to every detail and join URL.
        course_id = bundle.getInt("id");
        sso = Dysso.createInstance(context);
        init();
        initListener();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Listens on the local broadcast bus for "order_result_action". It is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter("order_result_action");
        localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
        loadDetailHeadData();

    }

    /**
     * Looks up all views, builds the two-fragment pager (index 0 introduction, index 1 comments),
     * hides the third tab in both menus and starts the loading animation.
     */
    public void init() {
        noInternetView = findViewById(R.id.qb_detail_activity_no_internet);
        topLayout = (LinearLayout) findViewById(R.id.qb_detail_activity_top);
        parentView = findViewById(R.id.qb_main_view);
        verticalScrollView = (CDScrollView) findViewById(R.id.qb_parent_scrollView);
        // The activity is the scroll listener, so onScroll can keep the overlay menu pinned.
        verticalScrollView.setOnScrollListener(this);


        viewPage_menu_f = (LinearLayout) findViewById(R.id.qb_viewPage_menu_f);
        top_viewPage_menu = (LinearLayout) findViewById(R.id.qb_top_viewPage_menu);

        mViewPager = (CDViewPager) findViewById(R.id.qb_courseDetailViewPager_f);
        Fragment fragmentIntroduce = new FragmentVPIntroduce();
        fragmentEvaluate = new FragmentVPComment();

        List<Fragment> listFragment = new ArrayList<Fragment>();
        listFragment.add(fragmentIntroduce);
        listFragment.add(fragmentEvaluate);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(new CourseDetailViewPageAdapter(getSupportFragmentManager(), listFragment));
        mViewPager.setCurrentItem(0);

        tittleBarText = (TextView) findViewById(R.id.tittleBarText);
        tittleBarText.setText("题库详情");

        backImageView = (android.widget.ImageView) findViewById(R.id.backImg);
        backImageView.setVisibility(android.widget.ImageView.VISIBLE);
        menuImageView = (android.widget.ImageView) findViewById(R.id.menuImg);
        menuImageView.setVisibility(android.widget.ImageView.GONE);
        animationLoading = (ImageView) findViewById(R.id.qb_loading_animation);
        // The loading view's drawable must be an AnimationDrawable, otherwise this cast throws.
        animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        animationDrawable.start();
        detailName = (TextView) findViewById(R.id.detailName);
        detailRatingNum = (TextView) findViewById(R.id.detailRatingNum);
        detailLearns = (TextView) findViewById(R.id.detailLearns);
        detailRating = (RatingBar) findViewById(R.id.detailRating);
        hasUserPurchasedTv = (TextView) findViewById(R.id.hasUserPurchased_tv);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        // The same tab ids exist in two parents: viewPage_menu_f inside the scrolling content and
        // top_viewPage_menu as the pinned overlay. Each is queried inside its own parent.
        instroduceTv = (TextView) viewPage_menu_f.findViewById(R.id.instroduce);
        pingjiaTv = (TextView) viewPage_menu_f.findViewById(R.id.pingjia);
        taolunTv = (TextView) viewPage_menu_f.findViewById(R.id.taolun);
        taolunTv.setVisibility(View.GONE);
        instroduceTv1 = (TextView) top_viewPage_menu.findViewById(R.id.instroduce);
        pingjiaTv1 = (TextView) top_viewPage_menu.findViewById(R.id.pingjia);
        taolunTv1 = (TextView) top_viewPage_menu.findViewById(R.id.taolun);
        taolunTv1.setVisibility(View.GONE);
        cursor_iv = (android.widget.ImageView) viewPage_menu_f.findViewById(R.id.cursor);
        cursor_iv1 = (android.widget.ImageView) top_viewPage_menu.findViewById(R.id.cursor);

        instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
        // Must run after both cursor views are found, because it rewrites their layout margins.
        init_cursor();

        test = (Button) findViewById(R.id.qb_test);
        active = (Button) findViewById(R.id.qb_active);
        ask = (Button) findViewById(R.id.qb_ask);
        enter = (Button) findViewById(R.id.qb_enter);
        image_viewPager = (ViewPager) findViewById(R.id.cd_vp);

        loadingDialog = new LoadingDialog(this, "正在处理..");


    }

    /**
     * Centres the cursor in the first of two tab slots. Example: density 2, width 1080 px, bmpW 60
     * gives padd (80*2+0.5) = 160, offSet ((1080-160)/2 - 60)/2 = 200, one = 460 and a left margin
     * of 80 + 200 = 280.
     */
    private void init_cursor() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.meitu);
        bmpW = bitmap.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;
        // 80 dp of horizontal padding converted to pixels and rounded to the nearest pixel.
        int padd = (int) ((50 + 30) * scale + 0.5f);
        int screenW = dm.widthPixels;
        offSet = ((screenW - padd) / 2 - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(screenW, 0);
        one = offSet * 2 + bmpW;
        LinearLayout.LayoutParams imagParam = (LinearLayout.LayoutParams) cursor_iv.getLayoutParams();
        imagParam.setMargins(padd / 2 + offSet, 0, 0, 0);
        cursor_iv.setLayoutParams(imagParam);
        LinearLayout.LayoutParams imagParam1 = (LinearLayout.LayoutParams) cursor_iv1.getLayoutParams();
        imagParam1.setMargins(padd / 2 + offSet, 0, 0, 0);
        cursor_iv1.setLayoutParams(imagParam1);
    }

    /**
     * Wires the back button, the menu popup, both tab menus, the global-layout hook and the four
     * feature buttons. The feature buttons all share menulistener.
     */
    private void initListener() {
        backImageView.setOnClickListener(new android.widget.ImageView.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        menuImageView.setOnClickListener(new android.widget.ImageView.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is rebuilt on every tap, so rightpopupWindow always holds the most
                // recently shown instance.
                initLeftPopuptWindow();
                rightpopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
            }
        });

        // Both menu copies map to the same page indices, so a tap in either copy switches the
        // pager.
        instroduceTv.setOnClickListener(new ViewPagerOnClickListener(0));
        pingjiaTv.setOnClickListener(new ViewPagerOnClickListener(1));
        taolunTv.setOnClickListener(new ViewPagerOnClickListener(2));

        instroduceTv1.setOnClickListener(new ViewPagerOnClickListener(0));
        pingjiaTv1.setOnClickListener(new ViewPagerOnClickListener(1));
        taolunTv1.setOnClickListener(new ViewPagerOnClickListener(2));
        enter.setOnClickListener(menulistener);

        // Re-runs the pin logic after every layout pass, because a normal layout would put the
        // overlay menu back at its original position.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                onScroll(verticalScrollView.getScrollY());
            }
        });
        test.setOnClickListener(menulistener);
        active.setOnClickListener(menulistener);
        ask.setOnClickListener(menulistener);
    }

    /**
     * 加载课程详情头部数据
     */
    public void loadDetailHeadData() {
        // Restores the content and hides the no-internet view, so this method also works as the
        // retry action.
        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        sso = Dysso.createInstance(getApplication());
         {
            LOADTYPE = 1;
            String s = Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken();

            // The URL is the base detail URL, then the bank id, then "&token=" and the current SSO
            // token. The reply goes to detailCallBack.
            H.doGet(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken(), detailCallBack);
            L.info(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken());
        }
    }


    /**
     * Handles the detail reply. Both the cache and the network paths feed dealData, so the screen
     * can be filled twice, once from cache and once from the fresh body.
     */
    protected HCallback.HCacheCallback detailCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onCache(CBase base, HResp res) throws Exception {
            // A cached body is parsed right away, so the screen fills before the network answers.
            String data = base.readCahce(res);
            if (data != null) {
                hasReadCache = true;
                dealData(data);
            }
        }

        @Override
        public void onSuccess(CBase base, HResp res, String data) throws Exception {
            if (data != null) {
                dealData(data);
            }
        }

        @Override
        public void onError(CBase base, String cache, Throwable err) throws Exception {
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            // If cached content is already shown, only a toast appears when offline. Otherwise the
            // content is swapped for the no-internet view, and its reload action calls
            // loadDetailHeadData again once connectivity returns.
            if (hasReadCache) {
                if (!InternetUtil.hasInternet(QuestionPoolDetailActivity.this)) {
                    ToastUtil.toastShort("当前网络不可用，请检查");
                }
            } else {
                topLayout.setVisibility(View.GONE);
                noInternetView.setVisibility(View.VISIBLE);
                NetTools.createInstance().onReload(new NetRecoverListener() {
                    @Override
                    public void onReload() {
                        if (InternetUtil.hasInternet(QuestionPoolDetailActivity.this)) {
                            loadDetailHeadData();
                        } else {
                            ToastUtil.toastShort("当前网络不可用，请检查");
                        }
                    }
                }, noInternetView);
            }
        }

        // Parses the envelope: code 0 means "data" becomes the CourseDetail, and any other code
        // toasts "msg". It then sets the author id and the first guide's uid.
        public void dealData(String data) {
            Gson gson = new Gson();
            String detailData = null;
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                if (jsonObject_al.getInt("code") == 0) {
                    detailData = jsonObject_al.get("data").toString();
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    ToastUtil.toastShort(msg);
                }
                // On a non-zero code detailData stays null and Gson returns null. The getUser call
                // then throws, the exception is caught, and the null check below stops processing.
                courseDetail = gson.fromJson(detailData, CourseDetail.class);
                courseAuthorId = courseDetail.getUser();
                if (courseDetail.getGuideNames().size() > 0) {
                    guidId = Integer.valueOf(courseDetail.getGuideNames().get(0).getUid());
                    L.info("guidId is " + guidId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                L.warn("解析课程头部数据失败", e);
            } catch (Exception e) {
                e.printStackTrace();
                L.warn("解析课程详情返回的json数据失败", e);
            }
            // Without a parsed detail, only the spinners are stopped and no view is touched.
            if (courseDetail == null) {
                loadingDialog.dismiss();
                animationLoading.setVisibility(View.GONE);
                animationDrawable.stop();
                return;
            }
            try {
                // Cover URLs are comma separated; for example "a.jpg,b.jpg" gives two pages. A
                // null value gives one empty entry, so the carousel still has a single page with
                // the default background.
                if (courseDetail.getImgs() != null) {
                    if (courseDetail.getImgs().split(",") != null) {
                        pics = courseDetail.getImgs().split(",");
                    }
                } else {
                    pics = new String[]{""};
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.warn("返回的课程详情的课程封面图片有误", e);
                pics = new String[]{""};
            }

            // Each listed type code enables one button: 60 enables test, 50 enables active, and 20
            // or 25 enable ask. Other codes are ignored.
            if (courseDetail.getAllType() != null && courseDetail.getAllType().length > 0) {
                for (String typeString : courseDetail.getAllType()) {
                    changeMenuBg(Integer.parseInt(typeString));
                }
            }
            qb_bankId = courseDetail.getBankId();

            // 根据当前是否已经加入本课程，然后决定底部按钮显示
            if (LOADTYPE == 1) {
                initImageData();
                // The first slide happens two seconds later, and the runnable then reposts itself.
                handler.postDelayed(runnable, 2000);// 2秒后开始走，并且以后每隔2秒再走。
                LOADTYPE++;
            }
            hasPurchased = courseDetail.isHasUserPurchased();

            tv_total_price.setText("¥ " + courseDetail.getTotalPrice());
            // A price above 0 shows the price, and the label depends on purchase. A price of 0
            // hides the price and uses the free labels.
            if (courseDetail.getTotalPrice() > 0) {
                if (hasPurchased) {
                    enter.setText("开始做题");
                    hasUserPurchasedTv.setText("已购买");
                } else {
                    enter.setText("购买题库");
                    hasUserPurchasedTv.setText("未购买");

                }
                tv_total_price.setVisibility(View.VISIBLE);

            } else {
                enter.setText("免费做题");
                tv_total_price.setVisibility(View.GONE);
                hasUserPurchasedTv.setText("免费");
            }

            // The join/buy button is shown only while the bank is not purchased.
            if (!hasPurchased) {// 未参与，
                enter.setVisibility(View.VISIBLE);
            } else {
                enter.setVisibility(View.GONE);
            }
            courseName = courseDetail.getName();
            detailName.setText(courseDetail.getName());
            detailRatingNum.setText("(" + courseDetail.getTeachPrice() + ")");
            detailLearns.setText(courseDetail.getJoinCnt() + "人学习");
            detailRating.setRating(courseDetail.getScore());
            loadingDialog.dismiss();
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            // Runs only after a successful parse, so the fragments receive filled values.
            loadCDIntroduceData();
        }

    };


    /**
     * 从详情中获取信息加载其它信息
     */
    private void loadCDIntroduceData() {
        // The values go into this activity's own Intent extras, where the fragments can read them
        // through getIntent. They are written before lazyLoad is triggered.
        getIntent().putExtra("courseName", courseName);
        getIntent().putExtra("uid", courseAuthorId);
        getIntent().putExtra("hasPurchased", hasPurchased);
        getIntent().putExtra("pics", pics);
        L.info("call here------------------------------");
        // The comment fragment is only told to load if it reports itself prepared.
        if (fragmentEvaluate != null && fragmentEvaluate.isPrepared) {
            fragmentEvaluate.lazyLoad();
        }
        instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
    }


    // 动态改变按钮颜色
    public void changeMenuBg(int type) {
        // Turns the matching feature button from its default look into the checked icon with grey
        // text and enables it.
        switch (type) {
            case 60: {
                Drawable drawable_test = getResources().getDrawable(R.drawable.icon_test_checked);
                drawable_test.setBounds(0, 0, drawable_test.getMinimumWidth(), drawable_test.getMinimumHeight());
                test.setCompoundDrawables(null, drawable_test, null, null);
                test.setTextColor(getResources().getColor(R.color.fontgrey));
                test.setEnabled(true);
                break;
            }
            case 50: {
                Drawable drawable_active = getResources().getDrawable(R.drawable.icon_active_checked);
                drawable_active.setBounds(0, 0, drawable_active.getMinimumWidth(), drawable_active.getMinimumHeight());
                active.setCompoundDrawables(null, drawable_active, null, null);
                active.setTextColor(getResources().getColor(R.color.fontgrey));
                active.setEnabled(true);
                break;
            }
            case 20: {
                Drawable drawable_ask1 = getResources().getDrawable(R.drawable.icon_ask_checked);
                drawable_ask1.setBounds(0, 0, drawable_ask1.getMinimumWidth(), drawable_ask1.getMinimumHeight());
                ask.setCompoundDrawables(null, drawable_ask1, null, null);
                ask.setTextColor(getResources().getColor(R.color.fontgrey));
                ask.setEnabled(true);
                break;
            }
            case 25: {
                Drawable drawable_ask2 = getResources().getDrawable(R.drawable.icon_ask_checked);
                drawable_ask2.setBounds(0, 0, drawable_ask2.getMinimumWidth(), drawable_ask2.getMinimumHeight());
                ask.setCompoundDrawables(null, drawable_ask2, null, null);
                ask.setTextColor(getResources().getColor(R.color.fontgrey));
                ask.setEnabled(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps the button ids to a checkedId: 1 for test, 2 for active, 3 for ask. The enter button
     * gets 6, which goes to enterCourse instead of opening the extend screen.
     */
    View.OnClickListener menulistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id1 = 0;
            int vid = v.getId();
            if (vid == R.id.qb_test) {
                id1 = 1;
            } else if (vid == R.id.qb_active) {
                id1 = 2;
            } else if (vid == R.id.qb_ask) {
                id1 = 3;
            } else if (vid == R.id.qb_enter) {
                id1 = 6;
            }

            if (id1 != 6) {
                Bundle bundlecheckid = new Bundle();
                bundlecheckid.putInt("checkedId", id1);
                bundlecheckid.putInt("courseId", course_id);
                bundlecheckid.putInt("bankId", qb_bankId);
                bundlecheckid.putInt("uid", courseAuthorId);
                bundlecheckid.putBoolean("hasPurchased", hasPurchased);
                // The bank counts as free only when its total price is exactly 0.
                bundlecheckid.putBoolean("isFree",courseDetail.getTotalPrice()==0);
                bundlecheckid.putSerializable("detail",courseDetail);


                Intent intent = new Intent();
                intent.setClass(QuestionPoolDetailActivity.this, QuestionPoolDetailExtendActivity.class);
                intent.putExtras(bundlecheckid);
                // Request code 12 is what onActivityResult checks for.
                startActivityForResult(intent, 12);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
               enterCourse();
            }

        }


        // If the user is not logged in, login runs first and Token.onComplete repeats the author
        // check. A user who authored the bank gets a toast, and anyone else goes to
        // purshaseCourse.
        private void enterCourse() {
            if (!sso.isSessionValid()) {
                // Token is abstract but declares no abstract methods, so an empty anonymous body
                // is enough to instantiate it.
                sso.login(QuestionPoolDetailActivity.this, new Token() {
                });
            } else {
                if (courseAuthorId == Dysso.getUid()) {
                    ToastUtil.toastShort("不允许参与自己的题库");
                } else {
                    purshaseCourse();
                }
            }
        }
    };
    /**
     * 左边展开pop
     */
    protected void initLeftPopuptWindow() {

        // 获取自定义布局文件的视图
        rightPopupWindow_view = getLayoutInflater().inflate(R.layout.pop_right_menu, null, false);

        // Fills the popup list with four fixed menu entries. The yinyin button inside the view
        // dismisses the popup.
        rightPoplist = (ListView) rightPopupWindow_view.findViewById(R.id.rightPopList);
        ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>();
        keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
        keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答"));
        keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记"));
        keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));
        rightPopListAdapter = new RightPopListAdapter(context, keyList);
        rightPoplist.setAdapter(rightPopListAdapter);
        yinyin = (Button) rightPopupWindow_view.findViewById(R.id.yinyin_right_menu);
        yinyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightpopupWindow != null) {
                    rightpopupWindow.dismiss();
                }
            }
        });
        // 创建PopupWindow实例
        rightpopupWindow = new PopupWindow(rightPopupWindow_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
        rightpopupWindow.setAnimationStyle(R.style.AnimationFadeRight);// 动画效果
        // 点击其他地方消失
        rightpopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.ftransparent));
        // 获取焦点
        rightpopupWindow.setFocusable(true);
        rightpopupWindow.setTouchable(true);
        // Focus, touchability, outside touch and the transparent background set just above are
        // combined so that a tap outside the popup closes it.
        rightpopupWindow.setOutsideTouchable(true);
        rightpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.info("onActivityResult call back requestCode:" + requestCode + "   resultCode:" + resultCode);
        // Acts only on result 11 for request 12 with data. The detail is fetched again only when
        // the returned purchase flag differs from the local one, and the returned flag is then
        // adopted either way.
        if (resultCode == 11 && requestCode == 12 && data != null) {
            L.info("new......." + data.getBooleanExtra("hasPurchased", false));
            L.info("before......." + hasPurchased);
            if (data.getBooleanExtra("hasPurchased", false) != hasPurchased) {
                H.doGet(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken(), detailCallBack);
            }
            hasPurchased = data.getBooleanExtra("hasPurchased", false);

        }
    }

    /**
     * 封装ViewPager的onClick监听器
     */
    private class ViewPagerOnClickListener implements View.OnClickListener {
        /**
         * Page index this listener switches the main pager to.
         */
        private int index = 0;

        public ViewPagerOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // onPageSelected also calls changeBg, so the colours are set twice, with the same
            // result.
            mViewPager.setCurrentItem(index);
            changeBg(index);
        }
    }

    /**
     * 根据当前点击项改变界面颜色
     *
     * @param index
     */
    public void changeBg(int index) {
        // Keeps both menu copies in sync: the chosen tab uses title_bg and the others use
        // fontgrey. An index outside 0–2 changes nothing.
        switch (index) {
            case 0:
                instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
                pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
                taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));
                instroduceTv1.setTextColor(getResources().getColor(R.color.title_bg));
                pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
                taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));
                break;
            case 1:
                instroduceTv.setTextColor(getResources().getColor(R.color.fontgrey));
                pingjiaTv.setTextColor(getResources().getColor(R.color.title_bg));
                taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));
                instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
                pingjiaTv1.setTextColor(getResources().getColor(R.color.title_bg));
                taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));
                break;
            case 2:
                instroduceTv.setTextColor(getResources().getColor(R.color.fontgrey));
                pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
                taolunTv.setTextColor(getResources().getColor(R.color.title_bg));
                instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
                pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
                taolunTv1.setTextColor(getResources().getColor(R.color.title_bg));
                break;
        }
    }

    /**
     * A price of 0 joins directly with one request and shows the spinner. A paid bank opens
     * OrderVerifyActivity with an OrderCourse, and its outcome comes back through buyReceiver.
     */
    private void purshaseCourse() {
        if (courseDetail.getTotalPrice() == 0) {
            loadingDialog.show();
            H.doGet(Config.getJoinCourseDirectoryURL() + course_id + "&token=" + Dysso.getToken(), purchaseCallBack);
            L.info(Config.getJoinCourseDirectoryURL() + course_id + "&token=" + Dysso.getToken());
        } else {
            OrderCourse orderCourse = new OrderCourse(Dysso.getUid(), courseDetail.getUser(), course_id, courseName, courseDetail.getTotalPrice(), Dysso.getToken(), courseDetail.getCourseType(), courseDetail.getBankId());
            Intent intent = new Intent(this, OrderVerifyActivity.class);
            intent.putExtra("order_course", orderCourse);
            startActivity(intent);
        }
    }

    /**
     * Handles the join reply. On error, a non-empty cached body is processed as if it were the
     * reply.
     */
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase base, HResp res, String data) throws Exception {
            loadingDialog.dismiss();
            dealData(data);
        }

        @Override
        public void onError(CBase base, String cache, Throwable err) throws Exception {
            loadingDialog.dismiss();
            if (cache != null && !cache.isEmpty()) {
                dealData(cache);
            } else {
                L.warn("参与课程失败");
            }
        }

        public void dealData(String data) {
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                // Set for every reply that parses as JSON, whatever its code.
                isfresh = true;
                if (jsonObject_al.getInt("code") == 0) {
                    hasPurchased = true;
                    enter.setVisibility(View.GONE);
                    ToastUtil.toastShort("参与题库成功");
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    // On a non-zero code, the bank counts as purchased only when the message
                    // equals the server's text for having already joined.
                    hasPurchased = msg.equals("你已经参与过这门课程");
                    ToastUtil.toastShort(msg);
                }

                // The detail is always fetched again afterwards, so the header and buttons match
                // the server.
                H.doGet(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken(), detailCallBack);

            } catch (JSONException e) {
                L.warn("参与题库失败", e);
            }
        }
    };

    /**
     * 加载课程封面视图
     */
    private void initImageData() {

        // Creates one full-size image view per pics entry. Empty or null entries keep the default
        // background instead of loading a URL.
        course_views = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(R.drawable.noram_detail_bg);
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            if (pics[i] != null && !pics[i].isEmpty()) {

                iv.setUrl(pics[i]);
            } else {
                iv.setImageResource(R.drawable.noram_detail_bg);

            }
            course_views.add(iv);
        }
        image_vpAdapter = new AdvViewPagerAdapter(course_views);
        image_viewPager.setAdapter(image_vpAdapter);
        // Swiping the carousel moves the highlighted dot.
        image_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        initPoint();
    }

    /**
     * 初始化封面轮播的圆点
     */

    private void initPoint() {
        // Dots are read back by position, so dot i is child i of the layout only if the layout had
        // no children before this call.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.cd_vp_point_layout);
        points = new android.widget.ImageView[pics.length];

        for (int i = 0; i < pics.length; i++) {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            android.widget.ImageView imageView = new android.widget.ImageView(this);
            imageView.setPadding(10, 5, 10, 5);
            imageView.setClickable(true);

            llp.gravity = Gravity.CENTER_VERTICAL;
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.point));
            linearLayout.addView(imageView, llp);
        }
        for (int i = 0; i < pics.length; i++) {
            points[i] = (android.widget.ImageView) linearLayout.getChildAt(i);
            points[i].setEnabled(true);

            points[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    setCurView(position);
                    setCurDot(position);
                }
            });
            // The tag stores the dot's index, which the click handler casts back to pick the page.
            points[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
        }
        // With a single image the dots are hidden.
        if (pics.length > 1) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        currentIndex = 0;
        // A disabled dot marks the current page, and every other dot stays enabled.
        points[currentIndex].setEnabled(false);
    }

    /**
     * 设置滑动后展示的view
     *
     * @param position 显示的view的位置
     */
    private void setCurView(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position > pics.length - 1) {
            return;
        }
        image_viewPager.setCurrentItem(position);
    }

    /**
     * 设置圆点的状态
     */
    private void setCurDot(int positon) {
        // Returns early for out-of-range positions and for the page that is already current.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }
        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    /**
     * Advances the carousel with wrap-around. With 3 pictures, index 2 goes back to 0. With 1
     * picture it stays at 0, and setCurDot returns early.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // handler自带方法实现定时器
            point_index = currentIndex;
            if (point_index < pics.length - 1) {
                point_index++;
            } else {
                point_index = 0;
            }
            setCurView(point_index);
            setCurDot(point_index);
            // Reposts itself every two seconds until onDestroy removes it.
            handler.postDelayed(this, 2000);
        }
    };


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Slides both cursors from one * old index to one * new index. Example: one = 460 and page
        // 0→1 moves the cursor from 0 to 460 px. fillAfter keeps it at the end position.
        Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
        currIndex = position;
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor_iv.startAnimation(animation);
        cursor_iv1.startAnimation(animation);
        changeBg(currIndex);
    }

    @Override
    public void onScroll(int scrollY) {
        // The overlay's top is the larger of scrollY and the in-content menu's top. Example: menu
        // at 600 and scrollY 200 gives 600, covering the in-content copy; scrollY 900 gives 900,
        // so it stays at the top of the viewport.
        int mBuyLayout2ParentTop = Math.max(scrollY, viewPage_menu_f.getTop());
        top_viewPage_menu.layout(0, mBuyLayout2ParentTop, top_viewPage_menu.getWidth(), mBuyLayout2ParentTop + top_viewPage_menu.getHeight());
    }

    /**
     * Returns null until the menu button has been tapped once.
     */
    public PopupWindow getPopuWindow() {
        return rightpopupWindow;
    }

    @Override
    public void updateHeight(int height) {
        L.info("update height:" + height);
    }

    @Override
    public void scrollToTop() {


    }

    /**
     * Login listener. After a successful login it repeats the author check and then starts the
     * purchase.
     */
    public abstract class Token implements SSOListener {
        public Token() {

        }

        @Override
        public void onComplete(SSOHTTP data) {
            if (courseAuthorId == Dysso.getUid()) {
                ToastUtil.toastShort("不允许参与自己的题库");
            } else {
                purshaseCourse();
            }
        }

        @Override
        public void onCancel() {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the order receiver and stops the carousel timer, so neither touches the
        // views after destroy.
        localBroadcastManager.unregisterReceiver(buyReceiver);
        handler.removeCallbacks(runnable);
    }

    /**
     * Acts only while the bank is not purchased, adopting the "order_result" extra. A true value
     * hides the button and shows the purchased label. A flag that is already true is never reset
     * here.
     */
    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!hasPurchased) {
                hasPurchased = intent.getBooleanExtra("order_result", false);
                if (hasPurchased) {
                    enter.setVisibility(View.GONE);
                    hasUserPurchasedTv.setText("已购买");
                }
            }
        }
    };


}
