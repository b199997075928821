/*
 * Shows one category of notifications chosen by the "NotifiType" intent extra: system notices
 * (10), coupons (11) or experiment notices (12, with 13 treated as 12). onCreate binds the title
 * bar and list, then either renders at once from the lists already held by the NotificationModel
 * instance, or, when "isNeedRefreshNotice" is true, first requests them and renders from the
 * onUpdateSuccess callback. When the push relation is not yet registered, the request is a
 * registration with push tags instead of a plain fetch. Rendering system or experiment notices
 * also sends their unread entries to be marked read. Clicking a coupon asks the model to claim it,
 * and every claim callback removes that coupon from the shared list and marks its notice read.
 */
package com.dy.aikexue.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.adapter.ArticleAndExamNotiAdapter;
import com.dy.aikexue.adapter.CouponSelectAdapter;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.dialog.SimpleDialog;
import com.dy.aikexue.model.NotificationModel;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.LoadingAnimation;
import com.dy.aikexue.view.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends AppCompatActivity implements View.OnClickListener,NotificationModel.onUpdateNotifications{

    private Context context;
    private StrokeTextView mTitleTV;
    private View mBackbt;
    private ListView mNotificationList;
    private ArticleAndExamNotiAdapter articleNotiAdapter;
    private ArticleAndExamNotiAdapter examNotiAdapter;
    private CouponSelectAdapter couponSelectAdapter;
    private LoadingAnimation loadingAnimation;
    private RelativeLayout rl_no_data;
    private TextView tv_show_no_tip;
    /**
     * The coupon last clicked. It is set before the claim request and read by the claim callbacks,
     * so a second click before a reply changes which coupon those callbacks remove.
     */
    private CouponDetail addedSuccessCouponDetail = null;
    /**
     * Stays empty when there is no user, and then getData shows no spinner and sends no request.
     */
    private String token = "";
    private final String TAG = "NotificationListActivity";

    /**
     * These three tags are joined into the push tag string that getData builds when no tags are
     * stored.
     */
    public static final String tag_test_dev = "test_dev";
    public static final String tag_test_chk2 = "test_chk2";
    public static final String tag_real_user = "real_user";

    int noticeType = -1;// -1：无效  10：系统通知  11：优惠券  12：实验
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws once the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_notification_list);
        context = this;
        if (UserModel.getInstance() != null) {
            token = UserModel.getInstance().getToken();
        }
        // initTitleView must run first, because initData can reach initView or getData, which
        // write to the title, list and empty-state views looked up there.
        initTitleView();
        initData();
    }

    private void initData() {
        // Replaces the LoadingAnimation created in initTitleView, so this dialog is the one shown
        // and dismissed later.
        loadingAnimation = LoadingAnimation.createDialog(this);
        Intent intent = getIntent();
        if (intent != null && context !=null) {
            noticeType = intent.getIntExtra("NotifiType", -1);
            boolean isNeedRefreshNotice = intent.getBooleanExtra("isNeedRefreshNotice",false);
            // Without the flag, nothing is fetched, and the screen is drawn from whatever lists
            // the model already holds.
            if(isNeedRefreshNotice){
                BaseApp.mlog("--isNeedRefreshNotice----","true");
                getData();
            }else{
                initView();
            }
        }
    }

    private void getData() {
        // The spinner is shown only when a token exists, because without one no request is sent
        // and nothing would dismiss it.
        if (loadingAnimation != null && !TextUtils.isEmpty(token)) {
            loadingAnimation.show();
        }
        if (UserModel.getInstance() != null) {
            if (!TextUtils.isEmpty(token)) {
                boolean isRegNoticRelation = Utils.getIsRegNoticRelation(this);
                if(isRegNoticRelation){//已注册通知关系，直接拉取通知列表
                    NotificationModel.getIntance().getMyNoticationList(this, this, this.token);
                }else{//尚未注册，先用极光的tag注册通知关系
                    String tags = Utils.getJPushTags(this);
                    // Default tags are built only when none are stored and keyPrefix is set.
                    // "dev_" gives "real_user,test_dev", "chk_" or "chk2_" gives
                    // "real_user,test_chk2", and any other prefix gives "real_user," with a
                    // trailing comma.
                    if(TextUtils.isEmpty(tags) && !TextUtils.isEmpty(BaseApp.keyPrefix)) {
                        StringBuffer tagsStrBuf = new StringBuffer();
                        tagsStrBuf.append(tag_real_user);
                        tagsStrBuf.append(",");
                        if ("dev_".equals(BaseApp.keyPrefix)) {
                            tagsStrBuf.append(tag_test_dev);
                        }
                        if ("chk_".equals(BaseApp.keyPrefix) || "chk2_".equals(BaseApp.keyPrefix)) {
                            tagsStrBuf.append(tag_test_chk2);
                        }
                        tags = tagsStrBuf.toString();
                    }
                    if(!TextUtils.isEmpty(tags)) {
                        NotificationModel.getIntance().RegNoticRelation(this, this, this.token, tags);
                    }else{
                        if (loadingAnimation != null) {
                            loadingAnimation.dismiss();
                        }
                        rl_no_data.setVisibility(View.VISIBLE);
                        tv_show_no_tip.setText("暂时没有新通知");
                    }
                }
            }
        }
    }

    /**
     * Called from initData and from onUpdateSuccess. A noticeType outside 10 to 13, including -1,
     * matches no case and leaves the default title and the visible empty state from initTitleView.
     */
    public void initView() {
        // setMargins takes pixels. Only the system and experiment cases apply these params, and
        // the coupon case keeps the list's layout from XML.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (noticeType == 13) {
            noticeType = 12;
        }
        switch (noticeType){
            case 10:
                mTitleTV.setText("系统通知");
                params.setMargins(30, 20, 30, 0);
                mNotificationList.setLayoutParams(params);
                if (NotificationModel.getIntance().myArticleNoticationList == null || NotificationModel.getIntance().myArticleNoticationList.size() <= 0) {
                    rl_no_data.setVisibility(View.VISIBLE);
                } else {
                    articleNotiAdapter = new ArticleAndExamNotiAdapter(this, NotificationModel.getIntance().myArticleNoticationList);
                    mNotificationList.setAdapter(articleNotiAdapter);
                    rl_no_data.setVisibility(View.GONE);
                    if(NotificationModel.getIntance().hasNotReadArtiNotiList == null || NotificationModel.getIntance().hasNotReadArtiNotiList.size() <= 0){
                        BaseApp.mlog("NotificationModel.getIntance().hasNotReadArtiNotiList","null");
                    } else {
                        // The unread list is cleared right after the mark-read request is issued,
                        // so a later render of this screen does not send the same entries again.
                        NotificationModel.getIntance().MarkNotiRead(context,(NotificationModel.onUpdateNotifications)context,token,NotificationModel.getIntance().hasNotReadArtiNotiList);
                        NotificationModel.getIntance().hasNotReadArtiNotiList.clear();
                    }
                }
                break;
            case 11:
                if (UserModel.getInstance() != null) {
                    // This local token shadows the field and is read fresh from UserModel.
                    String token = UserModel.getInstance().getToken();
                    if (!TextUtils.isEmpty(token)) {
                        mTitleTV.setText("优惠券通知");
                        if (NotificationModel.getIntance().myCouponNoticationList ==null||NotificationModel.getIntance().myCouponNoticationList.size() <= 0) {
                            rl_no_data.setVisibility(View.VISIBLE);
                            tv_show_no_tip.setText("哎呦~来晚了~优惠券已失效哟~");
                        } else {
                            couponSelectAdapter = new CouponSelectAdapter(this, NotificationModel.getIntance().myCouponNoticationList);
                            mNotificationList.setAdapter(couponSelectAdapter);
                            // Captured because, inside the anonymous listener, this refers to the
                            // listener and not to the activity.
                            NotificationListActivity activity = this;
                            mNotificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The adapter item is cast to CouponDetail and kept in the
                                    // field so the claim callbacks know which coupon to remove.
                                    // Only a coupon with a non-empty _id is sent to be claimed.
                                    addedSuccessCouponDetail = (CouponDetail) mNotificationList.getItemAtPosition(position);
                                    if (addedSuccessCouponDetail != null && !TextUtils.isEmpty(addedSuccessCouponDetail._id)) {
                                        NotificationModel.getIntance().addMyCoupon(activity, token, addedSuccessCouponDetail._id);
                                    }
                                }
                            });
                            rl_no_data.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 12:
                mTitleTV.setText("实验通知");
                params.setMargins(30, 20, 30, 0);
                mNotificationList.setLayoutParams(params);
                // Unlike the system case, only null counts as "no data" here, so an empty list
                // still gets an adapter and hides the empty state.
                if (NotificationModel.getIntance().myExamNoticationList == null){
                    rl_no_data.setVisibility(View.VISIBLE);
                } else {
                    examNotiAdapter = new ArticleAndExamNotiAdapter(this, NotificationModel.getIntance().myExamNoticationList);
                    mNotificationList.setAdapter(examNotiAdapter);
                    rl_no_data.setVisibility(View.GONE);
                    //标记实验通知已读;
                    if(NotificationModel.getIntance().hasNotReadExamNoticationList != null && NotificationModel.getIntance().hasNotReadExamNoticationList.size() > 0) {
                        NotificationModel.getIntance().MarkNotiRead(this, (NotificationModel.onUpdateNotifications) context, this.token, NotificationModel.getIntance().hasNotReadExamNoticationList);
                        NotificationModel.getIntance().hasNotReadExamNoticationList.clear();
                    }
                }
                break;
        }

    }


    private void initTitleView() {
        mTitleTV = (StrokeTextView) findViewById(R.id.tv_title2_title);
        mTitleTV.setText("通知列表");
        // The title is drawn with a 3-unit stroke in the given color.
        mTitleTV.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
        mBackbt = findViewById(R.id.bt_title2_goback);
        mBackbt.setOnClickListener(this);


        mNotificationList = (ListView) findViewById(R.id.lv_notification_list);
        loadingAnimation = new LoadingAnimation(this);
        rl_no_data = (RelativeLayout) findViewById(R.id.rl_no_data);
        // The empty state is visible by default and is hidden only when initView attaches a
        // non-empty list.
        rl_no_data.setVisibility(View.VISIBLE);
        tv_show_no_tip = (TextView) findViewById(R.id.tv_show_no_tip);
        BaseApp.setFont(tv_show_no_tip);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_title2_goback:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the coupon from the model's own list, so every adapter backed by that list changes
     * too. It then refreshes the list and shows the empty state once the last coupon is gone.
     */
    private void removeAddedCoupon(CouponDetail detail) {
        if (detail != null && !TextUtils.isEmpty(detail._id)) {
            NotificationModel.getIntance().myCouponNoticationList.remove(detail);
            if (NotificationModel.getIntance().myCouponNoticationList.size() <= 0) {
                rl_no_data.setVisibility(View.VISIBLE);
                tv_show_no_tip.setText("没有可领取的优惠券哦~");
            }
            // couponSelectAdapter exists here because a coupon click, and so a claim callback, can
            // only happen after the coupon case has set it.
            couponSelectAdapter.notifyDataSetChanged();
            List<String> readList = new ArrayList<String>();
            // Every caller passes addedSuccessCouponDetail, so this noticeID belongs to the coupon
            // just removed, and only that single notice is marked read.
            if(!TextUtils.isEmpty(addedSuccessCouponDetail.noticeID)) {
                readList.add(addedSuccessCouponDetail.noticeID);
                NotificationModel.getIntance().MarkNotiRead(context, (NotificationModel.onUpdateNotifications) context, token, readList);
            }
        }
    }

    @Override
    public void onAddCouponSuccess() {
        SimpleDialog dialog = new SimpleDialog(this, "领取优惠券成功", false);
        dialog.show();
        if (addedSuccessCouponDetail != null) {
            //刷新界面
            removeAddedCoupon(addedSuccessCouponDetail);
        }
    }

    @Override
    public void onHadAddCoupon() {
        SimpleDialog dialog = new SimpleDialog(this, "您已领取过该优惠券", false);
        dialog.show();
        // An already-claimed coupon is removed as well, so it cannot be claimed again from this
        // list.
        if (addedSuccessCouponDetail != null) {
            removeAddedCoupon(addedSuccessCouponDetail);
        }
    }

    @Override
    public void onAddCouponFailed() {
        if (addedSuccessCouponDetail != null) {
            if(addedSuccessCouponDetail.isOverdue()){
                showToast("优惠券已过期");
            }else {
                showToast("领取优惠券失败");
            }
            // Failed and overdue coupons are also removed. The toast only tells the user which of
            // the two cases happened.
            removeAddedCoupon(addedSuccessCouponDetail);
        }
    }

    @Override
    public void onUpdateSuccess() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
        // initView runs afterwards and can hide this empty state again. For example, if noticeList
        // is empty but the experiment list is non-null, case 12 sets the view to GONE.
        if (NotificationModel.getIntance().noticeList == null || NotificationModel.getIntance().noticeList.size() <= 0) {
            rl_no_data.setVisibility(View.VISIBLE);
            tv_show_no_tip.setText("暂时没有新通知");
        }
        //刷新界面
        initView();
    }

    @Override
    public void onUpdateFailed() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
        showToast("网络请求失败");
        rl_no_data.setVisibility(View.VISIBLE);
        tv_show_no_tip.setText("请检查您的网络");
    }

    @Override
    public void onTokenOverdue() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
        // Only the spinner is closed and the token flagged here, so the screen keeps whatever
        // empty state it had.
        UserModel.getInstance().markTokenIsOverdue();
    }

    @Override
    public void onMarkReadSuccess() {
        // Mark-read replies also dismiss the spinner, because in a refresh they can arrive while
        // it is still showing.
        if(loadingAnimation != null){
            loadingAnimation.dismiss();
        }
    }

    @Override
    public void onMarkReadFailed() {
        if(loadingAnimation != null){
            loadingAnimation.dismiss();
        }
        showToast("标记失败");
    }

    void showToast(String tip) {
        // A null or empty tip shows nothing, because TextUtils.isEmpty covers both cases.
        if (!TextUtils.isEmpty(tip)) {
            Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_LONG).show();
        }
    }
}
