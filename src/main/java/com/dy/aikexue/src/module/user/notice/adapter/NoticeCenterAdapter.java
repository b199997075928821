/*
 * Groups one page of notice records by type ID into three lists and shows one summary row for each
 * list that is not empty, so the screen has at most three rows. Both overridden
 * refresh(NoticeBean) and next(NoticeBean) lead into refresh(NoticeBean, boolean). A first page
 * clears the lists and unread flags, while a next page adds to them. Each row shows the first item
 * of its list, an icon and title chosen by type, and an unread tip driven by that list's flag.
 * Tapping a row clears the flag and opens a screen with the whole list.
 */
package com.dy.aikexue.src.module.user.notice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.CommonAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponActivity;
import com.dy.aikexue.src.module.user.notice.activity.SysNoticeActivity;
import com.dy.aikexue.src.util.Utils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class NoticeCenterAdapter extends CommonAdapter<NoticeBean> {
    private Context mContext;
    /**
     * Type 11 items are kept here only when their status is 1, while the system and exam lists
     * take every item of their types whatever the status.
     */
    private List<NoticeBean.DataBean.NoticeListBean> couponItems;
    private List<NoticeBean.DataBean.NoticeListBean> sysItems;

    private List<NoticeBean.DataBean.NoticeListBean> examItems;

    /**
     * Rows actually displayed: the head item of each non-empty list, rebuilt on every refresh, so
     * an adapter position does not map to a fixed type.
     */
    private List<NoticeBean.DataBean.NoticeListBean> sessions;
    /**
     * Each flag is set when any item of its list has status 1. It is reset by initData on a
     * first-page refresh, or when its row is tapped.
     */
    private boolean isNewCoupon;
    private boolean isNewExam;
    private boolean isNewSys;

    /**
     * Serves both as the only view type and as the origin code handed to the coupon screen intent.
     */
    private static final int FROM_NOTICE = 1;

    public NoticeCenterAdapter(Context context) {
        super(context);
        mContext = context;
        couponItems = new LinkedList<>();
        sysItems = new LinkedList<>();
        examItems = new LinkedList<>();
        sessions = new LinkedList<>();
    }

    /**
     * Leaves sessions alone, because refresh clears and rebuilds sessions on every call, including
     * next pages.
     */
    void initData() {
        couponItems.clear();
        sysItems.clear();
        examItems.clear();
        isNewCoupon = false;
        isNewExam = false;
        isNewSys = false;
    }

    public void refresh(NoticeBean noticeBean, boolean isNext) {
        // If the bean, its data or its notice list is null, the call does nothing: no lists change
        // and no notify is sent.
        if (noticeBean != null && noticeBean.getData() != null && noticeBean.getData().getNoticeList() != null) {
            if (!isNext) {
                initData();
            }
            // Cleared even when appending, because rows come from the lists built up so far.
            // Example: page 1 has coupon c1 (status 1) and system s1, giving rows [c1, s1]; page 2
            // adds exam e1, giving rows [c1, e1, s1].
            sessions.clear();
            for (NoticeBean.DataBean.NoticeListBean item : noticeBean.getData().getNoticeList()) {
                switch (item.getTypeID()) {
                    case 11:
                        // A coupon item with any other status is dropped, so a page holding only
                        // such coupons adds no coupon row.
                        if (item.getStatus() == 1) {
                            isNewCoupon = true;
                            couponItems.add(item);
                        }

                        break;
                    case 10:
                        if (item.getStatus() == 1) {
                            isNewSys = true;
                        }

                        sysItems.add(item);
                        break;
                    // Types 13 and 12 share one list and therefore one row.
                    case 13:
                    case 12:
                        if (item.getStatus() == 1) {
                            isNewExam = true;
                        }

                        examItems.add(item);
                        break;
                }
            }
            // The order of these three adds fixes the row order: coupon, then exam, then system.
            if (couponItems.size() > 0) {
                sessions.add(couponItems.get(0));
            }

            if (examItems.size() > 0) {
                sessions.add(examItems.get(0));
            }
            if (sysItems.size() > 0) {
                sessions.add(sysItems.get(0));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return FROM_NOTICE;
    }


    @Override
    public int getItemCount() {
        return sessions.size();
    }

    @Override
    public void next(NoticeBean nextData) {
        refresh(nextData, true);
    }

    @Override
    public void refresh(NoticeBean newData) {
        refresh(newData, false);
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.rcp_notice_center_item;
    }

    @Override
    public String getItemDataPath() {
        return "data/a";
    }

    @Override
    public void onBindViewHolder(final CommonHolder holder, final int position) {
        if (holder != null && position <= getItemCount()) {
            View itemView = holder.getItemView();
            // The listener looks up sessions at tap time using the captured position, so it reads
            // the rows as they stand when tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoticeBean.DataBean.NoticeListBean noticeItem = sessions.get(position);
                    switch (noticeItem.getTypeID()) {
                        case 11:
                            // Nothing here calls notify, so the tip view only hides once this row
                            // is bound again.
                            isNewCoupon = false;
                            // Hands over the whole coupon list, not just the item shown in the
                            // row.
                            Intent intent = AKXCouponActivity.getAKXCouponIntent(mContext, FROM_NOTICE, couponItems, "优惠劵通知");
                            if (intent != null) {
                                mContext.startActivity(intent);
                            }

                            break;
                        case 10:
                            isNewSys = false;
                            Bundle pushBundle = new Bundle();
                            pushBundle.putBoolean("isFromNotice", true);
                            pushBundle.putInt("type", noticeItem.getTypeID());
                            // The cast works because sysItems is always the LinkedList created in
                            // the constructor, which is Serializable.
                            pushBundle.putSerializable("datas", (Serializable) sysItems);
                            Intent sysIntent = SysNoticeActivity.getSysNoteIntent(mContext, pushBundle, "系统通知");
                            if (sysIntent != null) {
                                mContext.startActivity(sysIntent);
                            }
                            break;
                        case 13:
                        case 12:
                            isNewExam = false;
                            Bundle pushBundle1 = new Bundle();
                            pushBundle1.putBoolean("isFromNotice", true);
                            // Sends 12 even when the row's item is type 13. SysNoticeAdapter also
                            // folds 13 into 12 when it filters.
                            pushBundle1.putInt("type", 12);
                            pushBundle1.putSerializable("datas", (Serializable) examItems);
                            Intent sysIntent1 = SysNoticeActivity.getSysNoteIntent(mContext, pushBundle1, "实验通知");
                            if (sysIntent1 != null) {
                                mContext.startActivity(sysIntent1);
                            }
                            break;
                    }

                }
            });
            setItemView(holder, position);
        }
    }

    private void setItemView(CommonHolder holder, int position) {

        if (holder != null && position <= getItemCount()) {
            TextView tvNoticeTitle = (TextView) holder.findViewById(R.id.rcp_notice_type_title);
            TextView tvNoticeContent = (TextView) holder.findViewById(R.id.rcp_notice_item_content);
            TextView tvNoticeTIme = (TextView) holder.findViewById(R.id.trcp_notice_type_date);
            final ImageView ivTip = (ImageView) holder.findViewById(R.id.rcp_notice_item_tip);
            ImageView ivNoticeIcon = (ImageView) holder.findViewById(R.id.rcp_notice_item_iv);

            // The tip below reflects the flag for the whole list, not the status of this single
            // item.
            final NoticeBean.DataBean.NoticeListBean noticeItem = sessions.get(position);
            if (holder != null && noticeItem != null) {
                String contentTitle = noticeItem.getContentTitle();
                // A null or empty title falls back to a fixed placeholder text.
                if (contentTitle == null || contentTitle.equals("")) {
                    contentTitle = "暂无介绍";
                }

                tvNoticeContent.setText(contentTitle);
                tvNoticeTIme.setText(Utils.formatDate(noticeItem.getCreateTime()));

                switch (noticeItem.getTypeID()) {
                    case 11:
                        tvNoticeTitle.setText("优惠券通知");
                        ivNoticeIcon.setImageResource(R.drawable.rcp_img_notice_coupon);
                        if (isNewCoupon) {
                            ivTip.setVisibility(View.VISIBLE);
                        } else {
                            ivTip.setVisibility(View.GONE);
                        }
                        break;
                    case 10:
                        tvNoticeTitle.setText("系统通知");
                        ivNoticeIcon.setImageResource(R.drawable.rcp_img_notice_bro);
                        if (isNewSys) {
                            ivTip.setVisibility(View.VISIBLE);
                        } else {
                            ivTip.setVisibility(View.GONE);
                        }
                        break;
                    case 13:
                    case 12:
                        tvNoticeTitle.setText("实验通知");
                        ivNoticeIcon.setImageResource(R.drawable.rcp_img_notice_exam);
                        if (isNewExam) {
                            ivTip.setVisibility(View.VISIBLE);
                        } else {
                            ivTip.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }
}
