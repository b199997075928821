/*
 * Shows a notification center screen with one row per notification category, filled from the
 * shared NotificationModel singleton. On create it reads the user's token and, depending on a
 * stored flag, either asks the model for the notice list or first registers push tags with the
 * server. The model answers through the onUpdateNotifications callbacks implemented here, each of
 * which dismisses the loading dialog when it exists. On success the model rebuilds its center data
 * and the activity inflates a row for the article, coupon and exam entries. Tapping a row opens
 * NotificationListActivity for that type; the coupon row's marker is hidden later in onResume
 * through a saved field.
 */
package com.dy.aikexue.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.model.NotificationModel;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.LoadingAnimation;
import com.dy.aikexue.view.StrokeTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class NotificationCenterActivity extends AppCompatActivity implements View.OnClickListener, NotificationModel.onUpdateNotifications{
    private View mBackbt;
    private LinearLayout mRootView;
    private StrokeTextView mTitleTV;
    /**
     * Read once in onCreate; an empty value makes getData show the empty tip and makes row taps do
     * nothing.
     */
    private String token = "";
    private RelativeLayout rl_no_data;
    private TextView tv_show_no_tip;
    private LoadingAnimation loadingAnimation;
    private String TAG = "NotificationCenterActivity";
    /**
     * Holds the coupon row's new-notice marker between a tap and the return to this screen;
     * onResume hides it and clears the field.
     */
    private ImageView iv_red_point_tmp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the normal status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_notification_center);
        token = UserModel.getInstance().getToken();
        // initView has to run before getData, because getData uses loadingAnimation, rl_no_data
        // and tv_show_no_tip, which initView looks up.
        initView();
        getData();

    }

    /**
     * Shows the loading dialog and starts one of two server requests; a missing token, or no tags
     * to register, ends at once in the empty-state tip with the dialog dismissed.
     */
    private void getData() {
        if (loadingAnimation != null ) {
            loadingAnimation.show();
        }
        if (UserModel.getInstance() != null && !TextUtils.isEmpty(token)) {
            // When the stored flag is true the notice relation is already registered, so the list
            // is fetched directly; otherwise tags are registered first.
            boolean isRegNoticRelation = Utils.getIsRegNoticRelation(NotificationCenterActivity.this);
            if (isRegNoticRelation) {
                // The result arrives later in onUpdateSuccess, onUpdateFailed or onTokenOverdue on
                // this activity.
                NotificationModel.getIntance().getMyNoticationList(NotificationCenterActivity.this, NotificationCenterActivity.this, token);
            } else {
              String tags = Utils.getJPushTags(NotificationCenterActivity.this);
                // no stored tags: build default ones from the environment prefix
                if (TextUtils.isEmpty(tags) && !TextUtils.isEmpty(BaseApp.keyPrefix)) {
                    // For prefix "dev_" this builds "real_user,test_dev", for "chk_" or "chk2_" it
                    // builds "real_user,test_chk2", and for any other non-empty prefix it stays
                    // "real_user,".
                    StringBuffer tagsStrBuf = new StringBuffer();
                    tagsStrBuf.append("real_user");
                    tagsStrBuf.append(",");
                    if ("dev_".equals(BaseApp.keyPrefix)) {
                        tagsStrBuf.append("test_dev");
                    }
                    if ("chk_".equals(BaseApp.keyPrefix) || "chk2_".equals(BaseApp.keyPrefix)) {
                        tagsStrBuf.append("test_chk2");
                    }
                    tags = tagsStrBuf.toString();
                }
                if (!TextUtils.isEmpty(tags)) {
                    // This activity is passed as the callback, so registration reports back
                    // through the same interface methods as the list request.
                    NotificationModel.getIntance().RegNoticRelation(NotificationCenterActivity.this, NotificationCenterActivity.this, token, tags);
                } else {
                    if (loadingAnimation != null) {
                        loadingAnimation.dismiss();
                    }
                    rl_no_data.setVisibility(View.VISIBLE);
                    tv_show_no_tip.setText("暂时没有新通知");
                }
            }
        } else {
            if (loadingAnimation != null) {
                loadingAnimation.dismiss();
            }
            rl_no_data.setVisibility(View.VISIBLE);
            tv_show_no_tip.setText("暂时没有新通知");
        }
    }

    private void initView() {
        initTitleView();
        mRootView = (LinearLayout)findViewById(R.id.ll_notification_center_root);
        rl_no_data = (RelativeLayout) findViewById(R.id.rl_no_data);
        tv_show_no_tip = (TextView) findViewById(R.id.tv_show_no_tip);
        BaseApp.setFont(tv_show_no_tip);
        loadingAnimation = LoadingAnimation.createDialog(this);
    }

    private void initTitleView() {
        mTitleTV = (StrokeTextView) findViewById(R.id.tv_title2_title);
        mTitleTV.setText("通知中心");
        mTitleTV.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
        mBackbt = findViewById(R.id.bt_title2_goback);
        mBackbt.setOnClickListener(this);
    }
    /**
     * Shows the empty tip when all three model entries are null, or when each one is null or has a
     * negative type; otherwise adds rows in the order article, coupon, exam, and _addNotiTypeItem
     * itself skips any entry with a negative type.
     */
    private void addNotiTypeItems() {
        if (NotificationModel.getIntance().getArticleNotication() == null
                && NotificationModel.getIntance().getCouponNotication() == null
                && NotificationModel.getIntance().getExamNotication() == null) {
            rl_no_data.setVisibility(View.VISIBLE);
            tv_show_no_tip.setText("暂时没有新通知");
        } else {
            if ((NotificationModel.getIntance().getArticleNotication() == null || NotificationModel.getIntance().getArticleNotication().type < 0)
                    && (NotificationModel.getIntance().getCouponNotication() == null || NotificationModel.getIntance().getCouponNotication().type < 0)
                    && (NotificationModel.getIntance().getExamNotication() == null || NotificationModel.getIntance().getExamNotication().type < 0)) {
                rl_no_data.setVisibility(View.VISIBLE);
                tv_show_no_tip.setText("暂时没有新通知");
            } else {
                if (NotificationModel.getIntance().getArticleNotication() != null) {
                    // The third argument only sets the row's background parity; the icon and click
                    // target come from the item's own type.
                    _addNotiTypeItem(mRootView, NotificationModel.getIntance().getArticleNotication(), 10);//添加作品消息
                }
                if (NotificationModel.getIntance().getCouponNotication() != null) {
                    _addNotiTypeItem(mRootView, NotificationModel.getIntance().getCouponNotication(), 11);//添加优惠券
                }
                if (NotificationModel.getIntance().getExamNotication() != null) {
                    _addNotiTypeItem(mRootView, NotificationModel.getIntance().getExamNotication(), 12);//添加试验单
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.bt_title2_goback:
                onBackPressed();
                break;
        }
    }

    /**
     * Inflates one row from item_noti_type, fills title, content and date only when they are
     * non-empty, sets icon, background, marker and click handling, then appends it to itemParent
     * at a fixed height; null items or negative types add nothing.
     */
    private void _addNotiTypeItem(LinearLayout itemParent, final NotificationModel.NotiTypeItem notiTypeItem, int positon) {
        if (notiTypeItem != null && notiTypeItem.type >= 0) {
            View noticeItemView = View.inflate(getApplicationContext(), R.layout.item_noti_type, null);
            if (!TextUtils.isEmpty(notiTypeItem.title)) {
                TextView tvTitle = (TextView) noticeItemView.findViewById(R.id.tv_noti_type_title);
                tvTitle.setText(notiTypeItem.title);
                BaseApp.setFont(tvTitle);
            }
            if (!TextUtils.isEmpty(notiTypeItem.content)) {
                TextView tv = (TextView) noticeItemView.findViewById(R.id.tv_noti_type_content);
                tv.setText(notiTypeItem.content);
            }
            if (!TextUtils.isEmpty(notiTypeItem.date)) {
                TextView tv = (TextView) noticeItemView.findViewById(R.id.tv_noti_type_date);
                tv.setText(notiTypeItem.date);
            }
            SimpleDraweeView draweeView = (SimpleDraweeView) noticeItemView.findViewById(R.id.iv_noti_type_image);
            // Only 10 and 11 have their own icons; 12 and any other non-negative type fall to the
            // default image.
            switch (notiTypeItem.type) {
                case 10:
                    draweeView.setBackgroundResource(R.drawable.acticle_noti_3x);//显示作品消息图片
                    break;
                case 11:
                    draweeView.setBackgroundResource(R.drawable.coupon_notice_3x);//优惠卷图片
                    break;
                default:
                    draweeView.setBackgroundResource(R.drawable.experimental_notice_3x);//试验单图片
                    break;
            }
            final View rootView = noticeItemView.findViewById(R.id.rl_noti_type_root);
            // The callers pass 10, 11 and 12, so article and exam rows lose the layout background
            // while the coupon row between them keeps it.
            if (positon % 2 == 0) {
                rootView.setBackgroundResource(0);
            }
            final ImageView iv_new_notice_tip = (ImageView) noticeItemView.findViewById(R.id.new_notify_tip);
            // A read item hides the marker now; an unread one keeps the marker as set in the
            // layout.
            if (notiTypeItem.isReadNotice){
                iv_new_notice_tip.setVisibility(View.GONE);
            }
            noticeItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when the token is empty, so a logged-out user never opens
                    // the list screen.
                    if (notiTypeItem.type >= 0 && !TextUtils.isEmpty(token)) {
                        switch (notiTypeItem.type) {
                            case 10:
                                // Article and exam markers are hidden at once, but only when the
                                // model's matching unread list has entries.
                                if (NotificationModel.getIntance().hasNotReadArtiNotiList != null && NotificationModel.getIntance().hasNotReadArtiNotiList.size() > 0) {
                                    iv_new_notice_tip.setVisibility(View.GONE);
                                }
                                break;
                            case 11:
                               if (NotificationModel.getIntance().myCouponNoticationList!= null && NotificationModel.getIntance().myCouponNoticationList.size() > 0){
                                   // The coupon marker is not hidden here; it is saved and hidden
                                   // in onResume when the user comes back from the list screen.
                                   iv_red_point_tmp = iv_new_notice_tip ;
                               }
                                break;
                            case 12:
                                if (NotificationModel.getIntance().hasNotReadExamNoticationList != null && NotificationModel.getIntance().hasNotReadExamNoticationList.size() > 0) {
                                    iv_new_notice_tip.setVisibility(View.GONE);
                                }
                                break;
                        }
                        Intent intent = new Intent(getApplicationContext(), NotificationListActivity.class);
                        // The list screen gets the category type and is told not to refresh
                        // notices.
                        intent.putExtra("NotifiType", notiTypeItem.type);
                        intent.putExtra("isNeedRefreshNotice",false);
                        startActivity(intent);
                    }
                }
            });
            // The dimension is read in pixels and truncated to int, giving every row the same
            // height.
            int  height = (int) getResources().getDimension(R.dimen.item_noti_type_height);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            noticeItemView.setLayoutParams(lp);
            itemParent.addView(noticeItemView);
        }
    }

    @Override
    public void onUpdateSuccess() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
        // An empty noticeList shows the tip, yet the steps below still run and can still add rows
        // from the model's category entries.
        if (NotificationModel.getIntance().noticeList == null || NotificationModel.getIntance().noticeList.size() <= 0) {
            rl_no_data.setVisibility(View.VISIBLE);
            tv_show_no_tip.setText("暂时没有新通知");
        }
        // Runs before addNotiTypeItems, which reads the model's article, coupon and exam entries.
        NotificationModel.getIntance().setNotiCenterData();
        addNotiTypeItems();
    }

    @Override
    public void onUpdateFailed() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
        // A failed request reuses the empty-state area with a network hint instead of the
        // no-notice text.
        rl_no_data.setVisibility(View.VISIBLE);
        tv_show_no_tip.setText("请检查您的网络");
    }

    @Override
    public void onTokenOverdue() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
        // Only the dialog is dismissed and the token is marked overdue; no empty-state tip is
        // shown here.
        UserModel.getInstance().markTokenIsOverdue();
    }

    @Override
    public void onMarkReadSuccess() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
    }

    @Override
    public void onMarkReadFailed() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
        showToast("标记失败");
    }
    @Override
    public void onAddCouponSuccess() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
    }

    @Override
    public void onHadAddCoupon() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
    }

    @Override
    public void onAddCouponFailed() {
        if (loadingAnimation != null) {
            loadingAnimation.dismiss();
        }
    }

    /**
     * Empty or null text produces no toast.
     */
    private void showToast(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // INVISIBLE keeps the marker's space in the row; clearing the field stops later resumes
        // from acting on it again.
        if (iv_red_point_tmp != null) {
            iv_red_point_tmp.setVisibility(View.INVISIBLE);
            iv_red_point_tmp = null ;
        }
    }
}
