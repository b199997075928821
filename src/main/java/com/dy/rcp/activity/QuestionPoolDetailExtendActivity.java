/*
 * Shows the detail screen of one question bank as a three-tab pager (paper list, a placeholder
 * page, Q&A), with a sliding cursor under the tab labels and an enter button for joining or buying
 * the bank. onCreate reads the launch extras, listens for purchase-result broadcasts and then
 * calls init, which builds the views. The enter button, for a session that is not yet logged in,
 * first runs the SSO login and then purshaseCourse. A free bank is joined by an HTTP GET whose
 * reply is handled in purchaseCallBack; a paid bank opens OrderVerifyActivity. The shared
 * hasPurchased flag is changed by the HTTP reply and by the broadcast receiver, and is returned to
 * the caller with result code 11 when the screen closes.
 */
package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.QuestionPoolDetailExtendAdapter;
import com.dy.rcp.view.adapter.RightPopListAdapter;
import com.dy.rcp.view.fragment.FragmentBuilding;
import com.dy.rcp.view.fragment.FragmentQuestionPoolAQ;
import com.dy.rcp.view.fragment.FragmentQuestionPoolPaperList;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionPoolDetailExtendActivity extends BaseFragmentActivity {
    private static Logger L = LoggerFactory.getLogger(QuestionPoolDetailExtendActivity.class);
    private Context context;
    private View parentView;
    /**
     * Read from the "bankId" extra; it is not used again in this class.
     */
    public int qbBankid;
    public int qbId;// 题库id
    /**
     * After onCreate it holds the zero-based start page, because a positive value is decremented
     * there.
     */
    public int checkId;// 是哪个图标过来的
    /**
     * Left margin that centres the cursor image inside one third of the screen width; set by
     * init_cursor.
     */
    private int offSet = 0;// 动画图片偏移量
    private int currIndex = 0; // 当前页卡编号
    private int bmpW;// 动画图片宽度
    private ImageView cursor_iv;
    private TextView test, active, ask;
    private ViewPager mViewPager;
    private QuestionPoolDetailExtendAdapter mAdapter;
    private FragmentQuestionPoolPaperList fragmentQBTest;
    private FragmentQuestionPoolAQ fragmentQBAsk;
    private Bundle bundlecheck;
    private ImageView backImageView;
    private ImageView menuImageView;
    private Button btn_enter;
    private Dysso sso;
    private TextView tittleBarText;
    private LoadingDialog loadingDialog;
    /**
     * Public so other code can read it; sent back to the caller as the "hasPurchased" result extra
     * and shared through the "order_result_action" broadcast.
     */
    public boolean hasPurchased;

    private boolean isFree;

    private RightPopListAdapter rightPopListAdapter;
    private ListView rightPoplist;// 右侧弹出来的菜单窗口中的listView
    private PopupWindow rightpopupWindow;// 右侧弹出的popupWindow
    private View rightPopupWindow_view;// 做右移菜单的布局文件
    private Button yinyin;// 右移菜单的阴影
    private CourseDetail courseDetail;
    private int uid;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        this.setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, and
        // setFeatureInt for the custom title layout after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.qb_detail_extend_activity);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);

        // 从图标传递过来的值
        this.bundlecheck = this.getIntent().getExtras();
        this.checkId = this.bundlecheck.getInt("checkedId");
        // A positive checkedId is one-based; the pre-decrement changes checkId and currIndex
        // together. For example, checkedId 2 gives currIndex 1 and checkId 1, so init opens the
        // second page. An absent or zero extra keeps both at 0.
        if (this.checkId > 0) {
            this.currIndex = --this.checkId; // 被点击图标的值减1作为页卡编号
        }
        // 题库id
        this.qbId = this.bundlecheck.getInt("courseId");
        this.qbBankid = this.bundlecheck.getInt("bankId");
        this.uid = this.bundlecheck.getInt("uid");
        this.hasPurchased = this.bundlecheck.getBoolean("hasPurchased", false);
        this.isFree = this.bundlecheck.getBoolean("isFree", false);
        this.courseDetail = (CourseDetail) this.bundlecheck.getSerializable("detail");
        this.context = this;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The same action string is used by sendBroadCast, so this activity also receives its own
        // broadcasts.
        IntentFilter intentFilter = new IntentFilter("order_result_action");
        this.localBroadcastManager.registerReceiver(this.buyReceiver, intentFilter);// 监听购买结果广播
        if (this.sso == null) {
            this.sso = Dysso.createInstance(this);
        }
        // init relies on the extras above, such as hasPurchased and isFree, so it has to run after
        // they are read.
        this.init();
    }


    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Repeated back events from a held key are ignored, so the result is set and finish is
        // called once. super.onKeyDown is still called afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent data = new Intent();
            data.putExtra("hasPurchased", this.hasPurchased);
            this.setResult(11, data);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the title bar, the enter button, the cursor, the tab labels and the pager. The labels
     * must be found before init_cursor, because it calls changeBg, which colours them.
     */
    public void init() {
        if (this.tittleBarText == null) {
            this.tittleBarText = (TextView) this.findViewById(R.id.tittleBarText);
        }
        this.tittleBarText.setText("题库详情");
        if (this.parentView == null) {
            this.parentView = this.findViewById(R.id.mainView_qb_e);
        }
        if (this.backImageView == null) {
            this.backImageView = (ImageView) this.findViewById(R.id.backImg);
        }
        this.backImageView.setVisibility(View.VISIBLE);
        this.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent data = new Intent();
                data.putExtra("hasPurchased", QuestionPoolDetailExtendActivity.this.hasPurchased);
                QuestionPoolDetailExtendActivity.this.setResult(11,
                        data);
                QuestionPoolDetailExtendActivity.this.finish();
            }
        });

        if (this.menuImageView == null) {
            this.menuImageView = (ImageView) this.findViewById(R.id.menuImg);
        }
        // The menu icon is hidden here, so the popup menu opens only if the icon is made visible.
        this.menuImageView.setVisibility(View.GONE);
        this.menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                QuestionPoolDetailExtendActivity.this.initLeftPopuptWindow();
                QuestionPoolDetailExtendActivity.this.rightpopupWindow.showAtLocation(
                        QuestionPoolDetailExtendActivity.this.parentView,
                        Gravity.TOP, 0, 0);
            }
        });
        if (this.test == null) {
            this.test = (TextView) this.findViewById(R.id.qb_test);
        }
        this.active = (TextView) this.findViewById(R.id.qb_active);
        this.ask = (TextView) this.findViewById(R.id.qb_ask);

        this.btn_enter = (Button) this.findViewById(R.id.btn_enter);
        // The enter button stays hidden for a purchased bank; otherwise its label depends on
        // isFree, and both labels lead to enterClickListener.
        if (this.hasPurchased) {
            this.btn_enter.setVisibility(View.GONE);
        } else {
            if (this.isFree) {
                this.btn_enter.setText("免费做题");
            } else {
                this.btn_enter.setText("购买题库");
            }
            this.btn_enter.setVisibility(View.VISIBLE);
            this.btn_enter.setOnClickListener(this.enterClickListener);
        }


        if (this.cursor_iv == null) {
            this.cursor_iv = (ImageView) this.findViewById(R.id.qb_cursor);
        }
        this.init_cursor();

        // Label indexes 0, 1 and 2 match the order of the fragments added below.
        this.test.setOnClickListener(new ViewPagerOnClickListener(0));
        this.active.setOnClickListener(new ViewPagerOnClickListener(1));
        this.ask.setOnClickListener(new ViewPagerOnClickListener(2));
        final List<Fragment> fragments = new ArrayList<Fragment>();
        this.fragmentQBTest = new FragmentQuestionPoolPaperList();
        fragments.add(this.fragmentQBTest);
        // The middle page, shown for the "active" label, is a FragmentBuilding instance.
        fragments.add(new FragmentBuilding());
        this.fragmentQBAsk = new FragmentQuestionPoolAQ();
        fragments.add(this.fragmentQBAsk);

        this.mAdapter = new QuestionPoolDetailExtendAdapter(this.getSupportFragmentManager(), fragments);
        this.mViewPager = (ViewPager) this.findViewById(R.id.qb_ViewPager);
        this.mViewPager.setAdapter(this.mAdapter);
        // Uses the zero-based checkId from onCreate, so the first page shown matches the cursor
        // position set by init_cursor.
        this.mViewPager.setCurrentItem(this.checkId);
        // The listener is created after init_cursor, which it needs because it reads offSet and
        // bmpW when it is constructed.
        this.mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());
    }

    // 图片初始位置。
    private void init_cursor() {
        // Decodes the cursor bitmap only to read its width in pixels.
        this.bmpW = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.meitu).getWidth();
        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenW = dm.widthPixels;
        // Each tab is a third of the screen wide. With screenW 1080 and bmpW 120, offSet is (360 -
        // 120) / 2 = 120. If the bitmap is wider than a third of the screen, the result is
        // negative.
        this.offSet = (screenW / 3 - this.bmpW) / 2;
        final Matrix matrix = new Matrix();
        matrix.postTranslate(screenW, 0);
        // The distance between the same points of adjacent tabs: 2 * 120 + 120 = 360 in the
        // example, which is one third of the screen.
        final int one = (this.offSet * 2) + this.bmpW;
        final LinearLayout.LayoutParams imagParam = (android.widget.LinearLayout.LayoutParams) this.cursor_iv
                .getLayoutParams();
        this.cursor_iv.setLayoutParams(imagParam);
        // Places the cursor under the start page without animation; for currIndex 1 in the
        // example, x = 1 * 360 + 120 = 480.
        this.cursor_iv.setX(this.currIndex * one + this.offSet);
        this.changeBg(this.currIndex);
    }

    // 初始化右侧弹出菜单
    protected void initLeftPopuptWindow() {
        // A new view, list and popup are built on each call, so every tap on the menu icon shows a
        // fresh popup window.
        this.rightPopupWindow_view = this.getLayoutInflater().inflate(R.layout.pop_right_menu, null, false);
        this.rightPoplist = (ListView) this.rightPopupWindow_view.findViewById(R.id.rightPopList);
        final ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>();
        keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
        keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答"));
        keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记"));
        keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));

        this.rightPopListAdapter = new RightPopListAdapter(this.context, keyList);
        this.rightPoplist.setAdapter(this.rightPopListAdapter);

        // A full-screen shadow button behind the menu; tapping it dismisses the popup.
        this.yinyin = (Button) this.rightPopupWindow_view.findViewById(R.id.yinyin_right_menu);
        this.yinyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (QuestionPoolDetailExtendActivity.this.rightpopupWindow != null) {
                    QuestionPoolDetailExtendActivity.this.rightpopupWindow.dismiss();
                }
            }
        });

        // The popup fills the parent and is focusable with outside touches enabled, so a tap
        // outside its content or the back key can close it.
        this.rightpopupWindow = new PopupWindow(this.rightPopupWindow_view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        this.rightpopupWindow.setAnimationStyle(R.style.AnimationFadeRight);
        this.rightpopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.ftransparent));

        this.rightpopupWindow.setFocusable(true);
        this.rightpopupWindow.setTouchable(true);
        this.rightpopupWindow.setOutsideTouchable(true);
        this.rightpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    // 改变页卡文字颜色
    public void changeBg(final int index) {
        // Highlights the label of the given page with title_bg and greys the other two. Indexes
        // outside 0 to 2 change nothing.
        switch (index) {
            case 0:
                this.test.setTextColor(this.getResources().getColor(
                        R.color.title_bg));
                this.active.setTextColor(this.getResources().getColor(
                        R.color.fontgrey));
                this.ask.setTextColor(this.getResources().getColor(R.color.fontgrey));
                break;
            case 1:
                this.test.setTextColor(this.getResources()
                        .getColor(R.color.fontgrey));
                this.active.setTextColor(this.getResources().getColor(
                        R.color.title_bg));
                this.ask.setTextColor(this.getResources().getColor(R.color.fontgrey));
                break;
            case 2:
                this.test.setTextColor(this.getResources()
                        .getColor(R.color.fontgrey));
                this.active.setTextColor(this.getResources().getColor(
                        R.color.fontgrey));
                this.ask.setTextColor(this.getResources().getColor(R.color.title_bg));
                break;
            default:
                break;
        }

    }

    /**
     * Moves the cursor and recolours the labels when a page is selected by swiping or by
     * setCurrentItem.
     */
    private class OnViewPageChangeListener implements OnPageChangeListener {
        /**
         * Set once when the listener is constructed, so it uses offSet and bmpW as init_cursor
         * left them.
         */
        int one = (QuestionPoolDetailExtendActivity.this.offSet * 2) + QuestionPoolDetailExtendActivity.this.bmpW;

        @Override
        public void onPageScrollStateChanged(final int arg0) {
        }

        @Override
        public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
        }

        @Override
        public void onPageSelected(final int index) {
            QuestionPoolDetailExtendActivity.this.currIndex = index;
            // Slides the cursor over 200 ms to the same position formula that init_cursor used for
            // its start position.
            QuestionPoolDetailExtendActivity.this.cursor_iv.animate()
                    .translationX(this.one * QuestionPoolDetailExtendActivity.this.currIndex
                            + QuestionPoolDetailExtendActivity.this.offSet).setDuration(200).start();
            QuestionPoolDetailExtendActivity.this.changeBg(QuestionPoolDetailExtendActivity.this.currIndex);
        }
    }

    /**
     * Each tab label gets an instance that selects the page at its fixed index.
     */
    private class ViewPagerOnClickListener implements OnClickListener {
        private int index = 0;

        public ViewPagerOnClickListener(final int i) {
            this.index = i;
        }

        @Override
        public void onClick(final View v) {
            QuestionPoolDetailExtendActivity.this.mViewPager.setCurrentItem(this.index);
            // Recolours at once; the pager's page listener also calls changeBg when the page
            // changes.
            QuestionPoolDetailExtendActivity.this.changeBg(this.index);
        }

    }

    private OnClickListener enterClickListener = new OnClickListener() {// 获取button点击事件

        @Override
        public void onClick(final View v) {
            // Without a valid session the user is sent to login, and Token continues after login.
            // With a valid session the purchase starts directly, without the uid check in Token.
            if (!QuestionPoolDetailExtendActivity.this.sso.isSessionValid()) {
                QuestionPoolDetailExtendActivity.this.sso.login(QuestionPoolDetailExtendActivity.this, QuestionPoolDetailExtendActivity.this.new Token() {
                });
            } else {
                QuestionPoolDetailExtendActivity.this.purshaseCourse();
            }

        }
    };


    /**
     * Handles the reply of the join GET sent for free banks; the loading dialog is dismissed in
     * both outcomes.
     */
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(final CBase call, final HResp response, final String data) throws Exception {
            if (QuestionPoolDetailExtendActivity.this.loadingDialog != null) {
                QuestionPoolDetailExtendActivity.this.loadingDialog.dismiss();
            }
            this.dealData(data);
        }

        @Override
        public void onError(final CBase call, final String cache, final Throwable error) throws Exception {
            if (QuestionPoolDetailExtendActivity.this.loadingDialog != null) {
                QuestionPoolDetailExtendActivity.this.loadingDialog.dismiss();
            }
            // On error a non-empty cached reply is handled as if it were fresh; otherwise only a
            // warning is logged.
            if (cache != null && !cache.isEmpty()) {
                this.dealData(cache);
            } else {
                QuestionPoolDetailExtendActivity.L.warn("参与课程失败");
            }
        }

        // Expects a JSON object with an int "code". Code 0 marks the bank as purchased and removes
        // the enter button. Any other code shows "msg", and counts as purchased only when msg is
        // exactly the already-joined text. In both cases the result is broadcast, even when it is
        // false.
        public void dealData(final String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.getInt("code") == 0) {
                    QuestionPoolDetailExtendActivity.this.hasPurchased = true;
                    QuestionPoolDetailExtendActivity.this.sendBroadCast();
                    QuestionPoolDetailExtendActivity.this.btn_enter.setVisibility(View.GONE);
                    QuestionPoolDetailExtendActivity.this.btn_enter.setOnClickListener(null);
                    ToastUtil.toastShort("参与题库成功");
                } else {
                    final String msg = jsonObject.get("msg").toString();
                    // An exact string match; any other message sets hasPurchased to false.
                    QuestionPoolDetailExtendActivity.this.hasPurchased = msg.equals("你已经参与过这门课程") ? true : false;
                    QuestionPoolDetailExtendActivity.this.sendBroadCast();
                    ToastUtil.toastShort(msg);
                }

            } catch (JSONException e) {
                // Malformed JSON, or a missing "code" or "msg", ends here, and the flag and the
                // button stay as they were.
                QuestionPoolDetailExtendActivity.L.warn("参与题库失败", e);
            }
        }
    };

    /**
     * 登录完成后参与题库，不允许参与自己的题库
     */
    public abstract class Token implements SSOListener {
        /**
         * Runs after a successful login. If the logged-in uid equals the uid from the launch
         * extras, the purchase is refused with a toast.
         */
        @Override
        public void onComplete(final SSOHTTP data) {
            if (QuestionPoolDetailExtendActivity.this.uid == Dysso.getUid()) {
                ToastUtil.toastShort("不允许参与自己的题库");
            } else {
                QuestionPoolDetailExtendActivity.this.purshaseCourse();
            }
        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Once hasPurchased is true the receiver ignores later broadcasts, so a later false result
     * cannot reset it. A missing "order_result" extra counts as false.
     */
    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {// 接收购买结果广播

        @Override
        public void onReceive(final Context ctx, final Intent i) {
            if (!QuestionPoolDetailExtendActivity.this.hasPurchased) {
                QuestionPoolDetailExtendActivity.this.hasPurchased = i.getBooleanExtra("order_result", false);// 参与成功时广播中带有此结果
                if (QuestionPoolDetailExtendActivity.this.hasPurchased) {
                    // The listener is cleared as well as the button being hidden, so the button
                    // cannot start a second purchase.
                    QuestionPoolDetailExtendActivity.this.btn_enter.setVisibility(View.GONE);
                    QuestionPoolDetailExtendActivity.this.btn_enter.setOnClickListener(null);
                }
            }
        }
    };

    /**
     * Free banks are joined by a GET to the join URL with qbId and the SSO token appended. Paid
     * banks open OrderVerifyActivity with an OrderCourse built from courseDetail; without a
     * courseDetail extra nothing happens.
     */
    private void purshaseCourse() {
        if (this.isFree) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(this, "正在处理..", true);
            }
            H.doGet(Config.getJoinCourseDirectoryURL() + this.qbId + "&token="
                    + Dysso.getToken(), this.purchaseCallBack);
            // The token is left out of the logged URL.
            L.info(Config.getJoinCourseDirectoryURL() + this.qbId);
        } else {
            if (this.courseDetail != null) {
                final OrderCourse orderCourse = new OrderCourse(Dysso.getUid(), this.courseDetail.getUser(),
                        this.qbId, this.courseDetail.getName(), this.courseDetail.getTotalPrice(),
                        Dysso.getToken(), this.courseDetail.getCourseType(), this.courseDetail.getBankId());// 通过这个类传递给下一个页面
                final Intent intent = new Intent(this, OrderVerifyActivity.class);
                intent.putExtra("order_course", orderCourse);
                this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        this.localBroadcastManager.unregisterReceiver(this.buyReceiver);
    }

    /**
     * Sends the current hasPurchased value, true or false; listeners of this action, including
     * buyReceiver here, read it as "order_result".
     */
    private void sendBroadCast() {
        final Intent intent = new Intent("order_result_action");
        intent.putExtra("order_result", this.hasPurchased);
        this.localBroadcastManager.sendBroadcast(intent);
    }

}
