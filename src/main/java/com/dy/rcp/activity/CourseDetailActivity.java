/*
 * Shows one course's header, three tab pages and a bottom menu, and handles joining or buying the
 * course. onCreate reads the course id, builds the views and tabs, then requests the course detail
 * through detailCallBack. Its dealData fills the header, chooses the enter button text from price
 * and purchase state, builds the image carousel on the first load, and copies values onto the
 * activity's Intent for the tab fragments. The enter button goes through login to purshaseCourse,
 * which opens the content, joins a free course through purchaseCallBack, or opens order
 * verification for a paid one. hasPurchased is state shared by dealData, purchaseCallBack, the
 * local broadcast receiver and onActivityResult, and some of these re-request the detail after
 * changing it.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.CDScrollView;
import com.dy.rcp.view.CDViewPager;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseDetailViewPageAdapter;
import com.dy.rcp.view.adapter.ImagePagerAdapter;
import com.dy.rcp.view.fragment.FragmentVPComment;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcp.view.fragment.FragmentVPIntroduce;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

import view.autoscrollviewpager.AutoScrollViewPager;
import view.pagerindicator.CirclePageIndicator;

/**
 * 课程详情
 */
public class CourseDetailActivity extends BaseFragmentActivity 
        implements ViewPager.OnPageChangeListener, CDScrollView.OnCDScrollListener,
        FragmentVPComment.VPUpdateHeigthListener {
    
    /** 日志 */
    private Logger L = LoggerFactory.getLogger(CourseDetailActivity.class);
    /**
     * Created lazily by initLoadingDialog, so the detail and join requests share one dialog;
     * dismissDialog does nothing while it is still null.
     */
    private LoadingDialog loadingDialog;
    private ImageView animationLoading;
    private AnimationDrawable animationDrawable;
    private Context context;
    private Bundle bundle;
    /**
     * Taken from the "id" extra and appended directly to every detail and join request URL; a
     * missing extra gives 0.
     */
    public int courseId;
    /**
     * Stays 0 until dealData parses the detail; it is compared with the logged-in uid to stop a
     * user joining their own course.
     */
    public int courseAuthorId;
    /**
     * Created again in loadDetailHeadData with the application context; used for the session check
     * and login in enterCourse.
     */
    private Dysso sso;
    /**
     * The communication fragment seen through its callback interface; it is told the purchase
     * state after each header load and after each join attempt.
     */
    private UpdateCommmunicationListener updateCommmunication;
    /**
     * FragmentVPCommunication must implement this, because init casts that fragment to it and the
     * cast throws ClassCastException otherwise.
     */
    public interface UpdateCommmunicationListener{
        public void updateCommmunicationStatus(boolean hasMuShiPurchased);
    }
    private android.widget.ImageView menuImageView;
    private View noIntenetView;
    
    private AutoScrollViewPager imageViewPager;
    private CirclePageIndicator circlePageIndicator;//图片viewpager的小圆点指示器
    /**
     * Comma-split image URLs from the detail; when the detail has no images it is a one-element
     * array holding an empty string, which the carousel code replaces with a default image.
     */
    private String[] pics;//图片的url地址列表
    private String virtualUrl;//虚拟课程的跳转地址
    /**
     * Raw start time string; differentToast parses it with the pattern yyyy-MM-dd HH:mm:ss, and
     * dealData shows only the part before the first space.
     */
    private String starttime;//直播课开课的时间
    private CourseDetail courseDetail;
    private TextView hasUserPurchasedTv;//已购买，未购买，免费
    /**
     * Written by dealData, purchaseCallBack, buyReceiver and onActivityResult; it selects between
     * entering the course and joining or ordering it.
     */
    public boolean hasPurchased;//是否购买
    public String courseName;//课程名字
    
    private TextView tv_total_price;
    
    //课程头部信息
    private RatingBar detailRating;
    private TextView  detailName;
    private TextView  detailRatingNum;
    private TextView  detailLearns;
    private TextView startTime;

    //tab选项卡
    private TextView instroduceTv;
    private TextView pingjiaTv;
    private TextView taolunTv;
    private TextView instroduceTv1;
    private TextView pingjiaTv1;
    private TextView taolunTv1;
    private android.widget.ImageView cursorIv;
    private LinearLayout viewPageMenuByF;
    private android.widget.ImageView cursorIv1;
    private LinearLayout topViewPageMenu;
    /**
     * Pixel width of the cursor bitmap; init_cursor uses it to center the cursor under a tab.
     */
    private int bmpW;
    /**
     * Gap between a tab's left edge and the cursor, so the cursor sits centered in the tab.
     */
    private int offSet = 0; // 动画图片偏移量
    private int currIndex = 0; // 当前页卡编号
    /**
     * Distance in pixels between neighboring tab positions; onPageSelected multiplies it by page
     * indices to animate the cursor.
     */
    private int one = 0; // 单个水平动画位移
    
    // 底部按钮
    private Button directory;//课程目录
    private Button reviews;  //评论
    private Button teach;    //老师
    private Button active;   //活动
    private Button ask;      //问答
    public Button enter;    //一键学习
    public View cartLinearLayout;
    
    // View
    private View parentView;
    private View itemTabbar;
    private View courseDetailLHead;
    
    private CDViewPager mViewPager;// 页卡内容
    private FragmentVPComment fragmentEvaluate;
    private FragmentVPCommunication fragmentCommunication;
    private CDScrollView verticalScrollView;

    //标题栏
    private TextView tittleBarText;
    private android.widget.ImageView backImageView;
    
    //第一次进入时解析数据要选择的相应的加载方式
    private int LOADTYPE = 1;
     
    private LinearLayout detailTopLayout;
    
    /**
     * From the "slide" extra; when true the screen opens on the comment tab, scrolled past the
     * header.
     */
    private boolean isSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
        // the custom title bar to be installed.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.course_detail_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
        context = this;
        bundle = getIntent().getExtras();
        // Assumes the Intent carries extras; getExtras returns null otherwise and this read
        // throws.
        courseId = bundle.getInt("id");
        isSlide = bundle.getBoolean("slide", false);
        sso = Dysso.createInstance(context);
        
        // Order matters: initListener attaches to views that init looks up, and loadDetailHeadData
        // writes to views that init has found.
        init();
        initListener();
        loadDetailHeadData();
        
        //注册接收器
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("order_result_action");
        // Receives order results sent after a paid order; unregistered in onDestroy.
        localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
        chooseComment();
    }
    
    /**
     * Switches to the comment tab and scrolls past the header, only when isSlide is set; it also
     * runs when the comment fragment calls scrollToTop.
     */
    private void chooseComment() {
        if (isSlide) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float scale = displayMetrics.density;
            // Scroll target is 22dp rounded to pixels plus the header and tab bar heights, using
            // the heights measured at call time; for example at density 2 with a 300px header and
            // a 100px tab bar, (int)(44.5) = 44, giving 444.
            int hei = (int) (22 * scale + 0.5f) + courseDetailLHead.getMeasuredHeight() + itemTabbar.getMeasuredHeight();
            // Index 1 is the comment fragment, following the order in which init fills the
            // fragment list.
            if (mViewPager != null) {
                //切换到评论页
                mViewPager.setCurrentItem(1);;
            }
            
            if (verticalScrollView != null) {
                verticalScrollView.scrollTo(0, hei);
            }
        }
    }
    
    /**
     * Looks up every view and builds the tab pager; the fragment order introduce, comment,
     * communication defines the indices 0, 1 and 2 that the tab click listeners, changeBg and
     * chooseComment rely on.
     */
    public void init(){
        detailTopLayout = (LinearLayout) findViewById(R.id.course_detail_activity_top);
        noIntenetView = findViewById(R.id.course_detail_activity_no_internet);
        
        itemTabbar = findViewById(R.id.courseDetailL_item_tabbar);
        // The embedded tab bar is hidden when Config.isSrrelAikeXue() returns true.
        itemTabbar.setVisibility(Config.isSrrelAikeXue() ? View.GONE : View.VISIBLE);
        courseDetailLHead = findViewById(R.id.courseDetailL_head);
        parentView=findViewById(R.id.course_main_view);
        verticalScrollView=(CDScrollView)findViewById(R.id.parent_scrollView);
        verticalScrollView.setOnScrollListener(this);
        viewPageMenuByF=(LinearLayout)findViewById(R.id.viewPage_menu_f);
        topViewPageMenu=(LinearLayout)findViewById(R.id.top_viewPage_menu);
        mViewPager = (CDViewPager) findViewById(R.id.courseDetailViewPager_f);
        FragmentVPIntroduce fragmentIntroduce = new FragmentVPIntroduce();
        fragmentEvaluate = new FragmentVPComment();
        fragmentCommunication = new FragmentVPCommunication();
        // The same fragment instance that goes into the pager, so purchase updates reach the page
        // the user sees.
        updateCommmunication=(UpdateCommmunicationListener)fragmentCommunication;//判断是否已参加并付款
        List<Fragment> listFragment = new ArrayList<Fragment>();
        
        listFragment.add(fragmentIntroduce);
        listFragment.add(fragmentEvaluate);
        listFragment.add(fragmentCommunication);
        
        mViewPager.setAdapter(new CourseDetailViewPageAdapter(getSupportFragmentManager(), listFragment));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(this);
        tittleBarText = (TextView) findViewById(R.id.tittleBarText);
        tittleBarText.setText("课程详情");
        backImageView = (android.widget.ImageView) findViewById(R.id.backImg);
        backImageView.setVisibility(View.VISIBLE);
        menuImageView=(android.widget.ImageView)findViewById(R.id.menuImg);
        menuImageView.setVisibility(View.VISIBLE);
        
        //网络请求时的等待动画
        animationLoading = (ImageView) findViewById(R.id.loading_animation);
        // The loading view's drawable must be an AnimationDrawable or this cast throws; by the end
        // of init the animation is stopped and hidden again.
        animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        animationDrawable.start();
        //课程
        detailName = (TextView) findViewById(R.id.detailName);
        startTime = (TextView) findViewById(R.id.course_start_time);
        startTime.setVisibility(View.VISIBLE);
        detailRatingNum = (TextView) findViewById(R.id.detailRatingNum);
        detailLearns = (TextView) findViewById(R.id.detailLearns);
        detailRating = (RatingBar) findViewById(R.id.detailRating);
        //hasUserPurchasedTv
        hasUserPurchasedTv = (TextView) findViewById(R.id.hasUserPurchased_tv);
        tv_total_price =(TextView) findViewById(R.id.tv_total_price);
        
        //tab选项卡按钮
        instroduceTv = (TextView) viewPageMenuByF.findViewById(R.id.instroduce);
        pingjiaTv = (TextView) viewPageMenuByF.findViewById(R.id.pingjia);
        taolunTv = (TextView) viewPageMenuByF.findViewById(R.id.taolun);
        instroduceTv1 = (TextView) topViewPageMenu.findViewById(R.id.instroduce);
        pingjiaTv1 = (TextView) topViewPageMenu.findViewById(R.id.pingjia);
        taolunTv1 = (TextView) topViewPageMenu.findViewById(R.id.taolun);
        cursorIv=(android.widget.ImageView) viewPageMenuByF.findViewById(R.id.cursor);
        cursorIv1=(android.widget.ImageView) topViewPageMenu.findViewById(R.id.cursor);
        // Needs both cursor views found first, because it sets their margins.
        init_cursor();
        
        //底部按钮
        directory = (Button) findViewById(R.id.directory);
        reviews = (Button) findViewById(R.id.reviews);
        teach = (Button) findViewById(R.id.teach);
        active = (Button) findViewById(R.id.active);
        ask = (Button) findViewById(R.id.ask);
        cartLinearLayout = findViewById(R.id.cartLinearLayout);
        enter = (Button) findViewById(R.id.enter);
        
        //图片轮播效果
        imageViewPager = (AutoScrollViewPager) findViewById(R.id.cd_vp);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.cd_vp_point);
        
        animationLoading.setVisibility(View.GONE);
        animationDrawable.stop();
    }
    
    /**
     * Computes the cursor geometry for three equal tabs spread over the screen width minus 80dp of
     * padding. For example with a 1080px screen at density 3 and a 60px bitmap: padd =
     * (int)(240.5) = 240, each tab is (1080 - 240) / 3 = 280px, offSet = (280 - 60) / 2 = 110, one
     * = 110 * 2 + 60 = 280, so one equals the tab width, and the left margin is 120 + 110 = 230px.
     */
    private void init_cursor() {
        // The bitmap is decoded only to read its width, scaled to the screen density by
        // decodeResource.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.meitu)
                .getWidth();// 获取图片宽度
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float scale = displayMetrics.density;
        int padd = (int) (80 * scale + 0.5f);
        int screenW = displayMetrics.widthPixels;// 获取分辨率宽度
        // Integer division; offSet turns negative if the bitmap is wider than one tab.
        offSet = ((screenW-padd) / 3 - bmpW) / 2;// 计算偏移量
        
        Matrix matrix = new Matrix();
        matrix.postTranslate(screenW, 0);
        one = offSet * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        
        /* 重新修改引导条位置 */
        LinearLayout.LayoutParams imagParam=(LinearLayout.LayoutParams) cursorIv.getLayoutParams();
        // Half the padding puts the cursor at the first tab's left edge, and offSet then centers
        // it inside that tab.
        imagParam.setMargins(padd/2+offSet, 0, 0, 0);
        cursorIv.setLayoutParams(imagParam);
        
        imagParam=(LinearLayout.LayoutParams) cursorIv.getLayoutParams();
        imagParam.setMargins(padd/2+offSet, 0, 0, 0);
        cursorIv1.setLayoutParams(imagParam);
    }

    /**
     * Must run after init, because it adds listeners to the views that init looked up.
     */
    private void initListener() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        // Runs after init has made the menu icon visible, so the icon ends up hidden on this
        // screen.
        menuImageView.setVisibility(View.GONE);
        
        // The embedded tab bar and the floating top bar both map to pages 0, 1 and 2, so each pair
        // of labels selects the same fragment.
        instroduceTv.setOnClickListener(new ViewPagerOnClickListener(0));
        pingjiaTv.setOnClickListener(new ViewPagerOnClickListener(1));
        taolunTv.setOnClickListener(new ViewPagerOnClickListener(2));
        
        instroduceTv1.setOnClickListener(new ViewPagerOnClickListener(0));
        pingjiaTv1.setOnClickListener(new ViewPagerOnClickListener(1));
        taolunTv1.setOnClickListener(new ViewPagerOnClickListener(2));
        
        //底部一键学习按钮
        enter.setOnClickListener(menulistener);
        
        //布局变化时重新定位顶部标签栏
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int length = verticalScrollView.getScrollY();
                        onScroll(length);
                    }
                });
        
        //底部按钮的监听
        directory.setOnClickListener(menulistener);
        reviews.setOnClickListener(menulistener);
        teach.setOnClickListener(menulistener);
        active.setOnClickListener(menulistener);
        ask.setOnClickListener(menulistener);
    }
    
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "正在处理...");
        }
    }
    
    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Also the reload entry used by the no-network view: it shows the header again, hides the
     * placeholder and sets LOADTYPE to 1 so the carousel is rebuilt.
     */
    public void loadDetailHeadData() {
        detailTopLayout.setVisibility(View.VISIBLE);
        noIntenetView.setVisibility(View.GONE);
        sso = Dysso.createInstance(getApplicationContext());
        LOADTYPE = 1;
        // The course id and token are appended directly to the configured base URL, so that base
        // must end where an id value can follow; the response goes to detailCallBack.
        H.doGet(Config.getCourseDetailURL() + courseId + "&token=" + Dysso.getToken(), detailCallBack);
        L.info(Config.getCourseDetailURL() + courseId);
    }
    
    /** 课程头部信息缓存回调 */
      protected HCallback.HCacheCallback detailCallBack = new HCallback.HCacheCallback() {
          @Override
          public void onCache(CBase c, HResp res, String cache)
                  throws Exception {
              super.onCache(c, res, cache);
              if (cache != null && !"".equals(cache)) {
                  dealData(cache);
              }else{
                  initLoadingDialog();
                  loadingDialog.show();
              }
          }

          @Override
          public void onSuccess(CBase c, HResp res, String data) throws Exception {
              dismissDialog();
              L.info("CourseDetail————>Success");
              if (data != null && !"".equals(data)) {
                  dealData(data);;
              }
          }

          @Override
          public void onError(CBase c, String cache, Throwable err) throws Exception {
              dismissDialog();
              animationLoading.setVisibility(View.GONE);
              animationDrawable.stop();

              // When a cached body existed, the header filled from that cache stays on screen and
              // no placeholder is shown.
              if (cache == null || "".equals(cache)) {
                  //隐藏头信息
                  detailTopLayout.setVisibility(View.GONE);
                  //显示没有网络动画及占位
                  noIntenetView.setVisibility(View.VISIBLE);
                  // The reload tap requests again only if InternetUtil reports a connection;
                  // otherwise it just shows a toast.
                  NetTools.createInstance().onReload(new NetRecoverListener() {
                      @Override
                      public void onReload() {
                          if(InternetUtil.hasInternet(CourseDetailActivity.this)){
                              loadDetailHeadData();
                          }else{
                              ToastUtil.toastShort("当前网络不可用，请检查");
                          }
                      }
                  }, noIntenetView);
              }
          }
          
          // On a non-zero code the server message is toasted and detailData stays null; Gson
          // returns null for a null string, so courseDetail becomes null, getUser throws, the
          // generic catch logs it and the method returns with the screen unchanged. Any parse
          // failure likewise returns before a view is touched.
          public void dealData(String data) {
              Gson gson = new Gson();
              String detailData = null;
              try {
                  JSONObject jsonObject_al = new JSONObject(data);
                  if (jsonObject_al.getInt("code") == 0) {
                      detailData = jsonObject_al.get("data").toString();
                  }else{
                      String msg = jsonObject_al.get("msg").toString();
                      ToastUtil.toastShort(msg);
                  }
                  
                  L.info("detailData is " + detailData);
                  courseDetail = gson.fromJson(detailData, CourseDetail.class);
                  courseAuthorId = courseDetail.getUser();
                  L.info("课程发布者id:" + courseAuthorId);
              } catch (JSONException e) {
                  L.warn("解析课程头部数据失败", e);
                  return;
              } catch (Exception e) {
                  L.warn("解析课程详情返回的json数据失败", e);
                  return;
              }
              
              
              virtualUrl = courseDetail.getDetailUrl();
              // A null image list becomes one empty entry; a value of "," splits to an empty
              // array, which the carousel code then fills with the default image.
              if(courseDetail.getImgs() == null){
                  pics = new String[1];
                  pics[0] = "";
              }else {
                  pics = courseDetail.getImgs().split(",");
              }
              //设置课程详情中类型选择按钮
              if(courseDetail.getAllType()!=null && courseDetail.getAllType().length>0){
                  for (String typeString : courseDetail.getAllType()) {
                      changeMenuBg(Integer.parseInt(typeString));
                  }
              }
              //设置课程
              detailName.setText(courseDetail.getName());
              L.info("课程标题:" + courseDetail.getName());
              tv_total_price.setText("¥ " + courseDetail.getTotalPrice());
              courseName = courseDetail.getName();
              starttime =courseDetail.getStartTime();
              // split never returns null, so this tests only the date part before the first space;
              // a start time whose date part is the all-zero placeholder hides the start-time
              // view. A null start time throws here.
              if(starttime.split(" ") != null && !starttime.split(" ")[0].equals("0000-00-00")){
                  startTime.setText(starttime.split(" ")[0]);
              }else {
                  startTime.setVisibility(View.GONE);
              }
              detailRatingNum.setText("(" + courseDetail.getTeachPrice() + ")");
              detailLearns.setText(courseDetail.getJoinCnt() + "人学习");
              detailRating.setRating(courseDetail.getScore());
              
              //判断当前课程是否当前用户已经购买过
              hasPurchased = courseDetail.isHasUserPurchased();
              enter.setVisibility(View.VISIBLE);
              // Only a price above zero counts as paid; the label then reflects hasPurchased, and
              // any other price shows the free wording and hides the price.
              if(courseDetail.getTotalPrice() > 0){
                  if(hasPurchased){
                  enter.setText("开始学习");
                  hasUserPurchasedTv.setText("已购买");
                  
                  }else {
                  enter.setText("购买课程");
                  hasUserPurchasedTv.setText("未购买");
                  }
              }else {
                  enter.setText("免费学习");
                  tv_total_price.setVisibility(View.GONE);
                  hasUserPurchasedTv.setText("免费");
              }
              //显示菜单栏
              cartLinearLayout.setVisibility(View.VISIBLE);
              //隐藏等待动画
              animationLoading.setVisibility(View.GONE);
              animationDrawable.stop();
              
              //当第一次进入或网络问题重新加载时显示图片
              if(LOADTYPE == 1){
                //设置图片轮播显示
                  ArrayList<String> imageIdList = new ArrayList<String>();
                  for (int i = 0; i < pics.length; i++) {
                      imageIdList.add(pics[i]);
                  }
                  String defaultImgUrl = "http://u.dev.example/qpyNJx==";
                  // The list is never null here; it is empty only when pics is empty, which
                  // happens when the image string holds nothing but commas.
                  if(imageIdList!=null && imageIdList.size() == 0){
                      imageIdList.add(defaultImgUrl);
                  }
                  // An empty first URL, as produced when the detail has no images, is replaced by
                  // the default image.
                  if("".equals(imageIdList.get(0))){
                      imageIdList.set(0, defaultImgUrl);
                      }
                      imageViewPager.setAdapter(new ImagePagerAdapter(context, imageIdList).setInfiniteLoop(true));
                      circlePageIndicator.setViewPager(imageViewPager);
                      imageViewPager.setInterval(2000);
                      imageViewPager.startAutoScroll();
                      imageViewPager.setAdapter(new ImagePagerAdapter(context, imageIdList));
                      circlePageIndicator.setViewPager(imageViewPager);
                      imageViewPager.setInterval(2000);
                
                  // Moves LOADTYPE past 1 so later detail refreshes skip the carousel.
                  LOADTYPE++;
             }
          
              // Runs last because the values it passes to the fragments come from the detail
              // parsed above.
              loadCDIntroduceData();
              
          }
      };
      
      //底部按钮的处理逻辑
      View.OnClickListener menulistener = new View.OnClickListener() {
          @SuppressWarnings("deprecation")
        @Override
          public void onClick(View v) {
              int id = 0;
              
              if (v.getId() == R.id.directory) {
                  id = 0;
              } else if (v.getId() == R.id.reviews) {
                  id = 1;
              } else if (v.getId() == R.id.ask) {
                  id = 2;
              } else if (v.getId() == R.id.enter) {
                  id = 6;
              }
              
              // Non-enter buttons open the extension page with request code 101; onActivityResult
              // reads the purchase state it returns.
              if(id != 6){
                  Bundle bundlecheckid = new Bundle();
                  bundlecheckid.putInt("checkedId", id);
                  bundlecheckid.putInt("courseId", courseId);
                  bundlecheckid.putInt("uid", courseAuthorId);
                  bundlecheckid.putBoolean("hasPurchased", hasPurchased);
                  // Relies on courseDetail having been parsed, because the free flag and the
                  // detail extra are read from it.
                  bundlecheckid.putBoolean("isFree", courseDetail.getTotalPrice()==0);
                  bundlecheckid.putSerializable("detail", courseDetail);
                  Intent intent = new Intent();
                  intent.setClass(CourseDetailActivity.this, CourseDetailExtendActivity.class);
                  intent.putExtras(bundlecheckid);
                  startActivityForResult(intent, 101);
                  overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
              }else{
                  enterCourse();
              }
          }

          // Without a valid session it starts login, and Token's onComplete repeats the own-course
          // check and the purchase once login finishes; with a session it checks and purchases
          // directly.
          private void enterCourse() {
              if (!sso.isSessionValid()) {
                  sso.login(CourseDetailActivity.this, new Token() { });
              }else{
                  if (courseAuthorId == Dysso.getUid()) {
                      ToastUtil.toastShort("不允许参与自己的课程");
                  }else{
                      purshaseCourse();
                  }
              }
          }
      };
    
      //向fragmentintroduce提供的加载课程简介数据的方法
      private void loadCDIntroduceData() {
          // 以下是用来提供给各个fragment的参数
          getIntent().putExtra("courseName", courseName);
          getIntent().putExtra("uid", courseAuthorId);
          getIntent().putExtra("hasPurchased", hasPurchased);
          getIntent().putExtra("pics", pics);
          getIntent().putExtra("isFree", courseDetail.getTotalPrice()==0);
          // 上诉参数是用来提供给各个fragment的参数
          L.info("加载课程简介数据");
          // The comment list is loaded only after the header, so the fragment already knows the
          // purchase state; if the fragment is not prepared yet, nothing is loaded from here.
          if (fragmentEvaluate != null && fragmentEvaluate.isPrepared) {
              // 在加载完课程头部数据后才来加载课程的评论列表，防止一开始无法获取课程是否购买的信息
              fragmentEvaluate.lazyLoad();
          }
          instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
          //通知判断是否购买fragmentcommunication
          updateCommmunication.updateCommmunicationStatus(hasPurchased);
      }
      
      /**
       * Enables and recolors one bottom button per type code: 20 and 25 both enable ask, 30
       * enables reviews, 40 enables directory, and any other code changes nothing. setBounds is
       * needed because setCompoundDrawables draws the icon with the bounds it already has.
       */
      public void changeMenuBg(int type){
          Drawable drawable_ask=null;
          Drawable drawable_reviews;
          Drawable drawable_directory;
          switch (type) {
          case 20:
              drawable_ask = getResources().getDrawable(R.drawable.icon_ask_checked);
              drawable_ask.setBounds(0, 0, drawable_ask.getMinimumWidth(), drawable_ask.getMinimumHeight());
              
              ask.setCompoundDrawables(null, drawable_ask, null, null);
              ask.setTextColor(getResources().getColor(R.color.fontgrey));
              ask.setEnabled(true);
              break;
          case 25:
              drawable_ask = getResources().getDrawable(R.drawable.icon_ask_checked);
              drawable_ask.setBounds(0, 0, drawable_ask.getMinimumWidth(), drawable_ask.getMinimumHeight());
              
              ask.setCompoundDrawables(null, drawable_ask, null, null);
              ask.setTextColor(getResources().getColor(R.color.fontgrey));
              ask.setEnabled(true);
              break;
          case 30:
              drawable_reviews = getResources().getDrawable(R.drawable.icon_reviews_checked);
              drawable_reviews.setBounds(0, 0, drawable_reviews.getMinimumWidth(), drawable_reviews.getMinimumHeight());
              
              reviews.setCompoundDrawables(null, drawable_reviews, null, null);
              reviews.setTextColor(getResources().getColor(R.color.fontgrey));
              reviews.setEnabled(true);
              break;
          case 40:
              drawable_directory = getResources().getDrawable(R.drawable.icon_directory_checked);
              drawable_directory.setBounds(0, 0, drawable_directory.getMinimumWidth(), drawable_directory.getMinimumHeight());
              
              directory.setCompoundDrawables(null, drawable_directory, null, null);
              directory.setTextColor(getResources().getColor(R.color.fontgrey));
              directory.setEnabled(true);
              break;
          default:
              break;
          }
      }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }

    /**
     * Slides both cursors from the old page's position to the new one; with one = 280, moving from
     * page 0 to 2 animates from 0 to 560px. currIndex is updated before changeBg so the next move
     * starts from this page, and fill-after keeps the cursor at the end position.
     */
    @Override
    public void onPageSelected(int position) {
        Animation animation = new TranslateAnimation(one * currIndex, one
                * position, 0, 0);
        currIndex = position;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        cursorIv.startAnimation(animation);
        cursorIv1.startAnimation(animation);
        
        changeBg(currIndex);
    }
    
    /**
     * Used for both tab bars; changeBg is called directly as well, so the colors are updated even
     * when the tapped page is already showing and no page-selected callback fires.
     */
    private class ViewPagerOnClickListener implements View.OnClickListener {
        private int index=0;
        
        public ViewPagerOnClickListener(int pageIndex) {
            index=pageIndex;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
            changeBg(index);
        }
    }
    
    /**
     * Colors the selected tab title_bg and the other two fontgrey in both tab bars so the two bars
     * stay in step; an index outside 0 to 2 leaves the colors as they are.
     */
    public void changeBg(int index){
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

        default:
            break;
        }
    }
    
    /**
     * A non-empty virtual URL opens the link page with flat extras; otherwise the content page
     * gets a nested bundle under "Course_ID" that includes the serialized detail.
     */
    private void jumpToCourse(){
        //有虚拟课程地址时进入链接页，否则进入课程内容
        Intent it;
        
        if (virtualUrl != null && !"".equals(virtualUrl)) {
            it = new Intent(CourseDetailActivity.this, CourseNewLinkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("LinkUrl", this.virtualUrl);
            bundle.putInt("courseId", courseId);
            bundle.putString("courseName", courseName);
            bundle.putInt("pageNumber",0);
            bundle.putInt("courseAuthorId", courseAuthorId);
            bundle.putBoolean("hasPurchased", hasPurchased);
            it.putExtras(bundle);
            startActivity(it);
        }else {
            it = new Intent(CourseDetailActivity.this, CourseContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", courseId);
            bundle.putString("courseName", courseName);
            bundle.putInt("uid", courseAuthorId);
            bundle.putSerializable("detail", courseDetail);
            it.putExtra("Course_ID", bundle);
            startActivity(it);
        }
    }
    
    /**
     * Already purchased: opens the course, unless the start time lies in the future. Not purchased
     * and free: joins through purchaseCallBack. Not purchased and priced: opens order
     * verification, whose result comes back through buyReceiver.
     */
    private void purshaseCourse(){
        //点击时。根据不同的情况进入activity或者进行参与操作  回调方法中根据结果进行跳转或者toast
        if(hasPurchased){
            // 点开始学习代表自己已经参与了 购买过的课程不需要再验证
            if(courseDetail != null){
                // getTimeByDateStr returns 0 for a start time it can't parse, so the current time
                // is always later and the course opens.
                if(System.currentTimeMillis() < getTimeByDateStr(courseDetail.getStartTime())){
                    ToastUtil.toastShort("开课时间还没到");
                }else {
                    jumpToCourse();
                }
            }else {
                jumpToCourse();
            }
        }else {
            //当前用户未购买
            if(courseDetail.getTotalPrice() == 0){
                initLoadingDialog();
                loadingDialog.show();
                H.doGet(Config.getJoinCourseDirectoryURL()
                        + courseId + "&token=" + Dysso.getToken(),
                        purchaseCallBack);
                L.info(Config.getJoinCourseDirectoryURL()
                        + courseId);
                //加入成功后在回调中设置参与成功的标志位
            }else{
                // The order carries the buyer uid, author id, course id, name, price, token,
                // course type and bank id.
                OrderCourse orderCourse = new OrderCourse(Dysso.getUid(), courseDetail.getUser(), courseId, 
                        courseName,  courseDetail.getTotalPrice(), 
                        Dysso.getToken(), courseDetail.getCourseType(), courseDetail.getBankId());
                Intent intent = new Intent(CourseDetailActivity.this, OrderVerifyActivity.class);
                 intent.putExtra("order_course", orderCourse);
                 startActivity(intent);
             }
        }
    }
    /** 购买的回调 */
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
        
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dismissDialog();
            
            dealData(data);
        }
        
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            dismissDialog();
            
            ToastUtil.toastShort("当前网络不可用，请检查");
        }
        
        // On code 0 it marks the course purchased, updates the button, re-requests the detail so
        // the header shows the new state, then opens the course or says it has not started. Any
        // other code goes to diffO. On a JSON error hasPurchased keeps its value, yet the fragment
        // is still notified.
        public  void dealData(String data){
            //参与课程的回调参数解析，成功后刷新课程头部信息并进入课程
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                if (jsonObject_al.getInt("code") == 0) {
                    hasPurchased = true;
                    updateBtn();
                    ToastUtil.toastShort("参与课程成功");
                    
                    //再次加载课程头部来更新购买的状态
                    H.doGet(Config.getCourseDetailURL()
                            + courseId + "&token=" + Dysso.getToken(),
                            detailCallBack);
                    L.info(Config.getCourseDetailURL()
                            + courseId);
                        differentToast();
                }
                else{
                    String msg = jsonObject_al.get("msg").toString();
                    diffO(msg);
                }
            } catch (JSONException e) {
                L.warn("参与课程失败", e);
            }
            // 通知fragment更新购买状态
            updateCommmunication.updateCommmunicationStatus(hasPurchased);
        }

        // A server message that exactly matches the already-joined text is handled like a
        // successful join: the detail is refreshed and the course entered. Any other message is
        // simply toasted.
        private void diffO(String msg) {
            if (msg.equals("你已经参与过这门课程")) {
                H.doGet(Config.getCourseDetailURL()
                        + courseId + "&token=" + Dysso.getToken(),
                        detailCallBack);
                L.info(Config.getCourseDetailURL()
                        + courseId);
                
                differentToast();
            }else{
                ToastUtil.toastShort(msg);
            }
        }
        
        //已开课则进入课程，否则提示开课时间未到
        @SuppressLint("SimpleDateFormat")
        private void differentToast() {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");               
            Calendar current_cal = Calendar.getInstance();
            Calendar start_cal = Calendar.getInstance();
            try {
                start_cal.setTime(sf.parse(starttime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(start_cal.getTimeInMillis() < current_cal.getTimeInMillis()){
                //有虚拟课程地址时进入链接页，否则进入课程内容
                Intent it;
                
                if (virtualUrl != null && !"".equals(virtualUrl)) {
                    it = new Intent(CourseDetailActivity.this, CourseNewLinkActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("LinkUrl", virtualUrl);
                    bundle.putInt("courseId", courseId);
                    bundle.putString("courseName", courseName);
                    bundle.putInt("pageNumber",0);
                    bundle.putInt("courseAuthorId", courseAuthorId);
                    bundle.putBoolean("hasPurchased", hasPurchased);
                    it.putExtras(bundle);
                    startActivity(it);
                }else {
                    it = new Intent(CourseDetailActivity.this, CourseContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("ID", courseId);
                    bundle.putString("courseName", courseName);
                    bundle.putInt("uid", courseAuthorId);
                    it.putExtra("Course_ID", bundle);
                    startActivity(it);
                }
            }else{
                ToastUtil.toastShort("开课时间还没到");
            }
        }
    };

    //创建注册广播接收器
    private LocalBroadcastManager localBroadcastManager;
    
    //购买成功后发广播过来
    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!hasPurchased){
                hasPurchased = intent.getBooleanExtra("order_result", false);
                if(hasPurchased){
                    //通过传递过来的结果来改变一键学习按钮的状态
                    updateBtn();
                    //设置intent中参与状态参数
                    getIntent().putExtra("hasPurchased", hasPurchased);
                    hasUserPurchasedTv.setText("已购买");
                }
            }
        }
    };
    
    /** 从扩展页返回时同步购买状态 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.info("onActivityResult call back requestCode:" + requestCode + "   resultCode:" + resultCode);
        //购买状态
        if (requestCode == 101) {
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    L.info("new......." + data.getBooleanExtra("hasPurchased", false));
                    L.info("before......."  + hasPurchased);
                    if(data.getBooleanExtra("hasPurchased", false) !=  hasPurchased){
                        //状态不同 才重新加载视图（刷新课程头部）
                        H.doGet(Config.getCourseDetailURL()
                                + courseId + "&token=" + Dysso.getToken(),
                                detailCallBack);
                        L.info(Config.getCourseDetailURL()
                                + courseId);
                    }
                    hasPurchased = data.getBooleanExtra("hasPurchased", false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    
      // 滚动时让顶部标签栏停在滚动位置与内嵌标签栏位置中较靠下的一处
      @Override
      public void onScroll(int scrollY) {
            int mBuyLayout2ParentTop = Math.max(scrollY, viewPageMenuByF.getTop());
          topViewPageMenu.layout(0, mBuyLayout2ParentTop,
              topViewPageMenu.getWidth(), mBuyLayout2ParentTop + topViewPageMenu.getHeight());
      }

    @Override
    public void updateHeight(int height) {
                L.info("update height:" + height);
    }

    @Override
    public void scrollToTop() {
        //点击到课程评论里面去要修改scrollview的scrolly的位置
        chooseComment();
    }
    
    /**
     * Parses a start time in the pattern yyyy-MM-dd HH:mm:ss into epoch milliseconds and returns 0
     * when parsing fails.
     */
    private long getTimeByDateStr(String str){
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt;
        try {
            dt = sdf.parse(str);
            time = dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return time;
    }
    
    /**
     * Changes only the enter button text; the purchased label is set by the callers.
     */
    private void updateBtn() {
        if(courseDetail.getTotalPrice() == 0){
            enter.setText("免费学习");
        }else {
            enter.setText("开始学习");
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(buyReceiver);
    }
    
    //登录完成后继续参与课程
    public abstract class Token implements SSOListener {

        @Override
        public void onComplete(SSOHTTP data) {
            if (courseAuthorId == Dysso.getUid()) {
                ToastUtil.toastShort("不允许参与自己的课程");
            }else{
                purshaseCourse();
            }
        }

        @Override
        public void onCancel() {
        }
    }
}
