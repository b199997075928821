/*
 * Handles JPush broadcasts. A registration action triggers InitThird.initBugly, and when the user
 * opens a notification whose extra carries a notice, the matching screen is started. getNoticeType
 * parses the extra in two steps: first into JPushBean to get its detail string, then that string
 * into a notice item, keeping it only if the type ID is positive. Type 10 and types 12 and 13 open
 * SysNoticeActivity with "isFromNotice" set to false, and type 11 opens AKXCouponActivity. Any
 * exception inside onReceive is caught and printed, so a malformed payload just ends the handling
 * without crashing.
 */
package com.dy.aikexue.src.module.user.notice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.csdk.util.L;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponActivity;
import com.dy.aikexue.src.module.user.notice.activity.SysNoticeActivity;
import com.dy.aikexue.src.util.InitThird;
import com.google.gson.Gson;

public class JPushReceiver extends BroadcastReceiver {
    private static final String VALUE_BUNDLE = "bundle";
    private static final String TYPE = "type";
    private static final int NORMAL = 0;
    private static final int FROM_NOTICE = 1;
    private static final int FROM_JPUSH = 2;
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // The registration check runs before the extra is read, so initBugly is called even
            // when the extra turns out to be missing.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                InitThird.initBugly(context);
            }
            String JPushContent = bundle.getString("cn.jpush.android.EXTRA");

            if (JPushContent != null && !JPushContent.equals("")) {
                if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                    L.e(TAG, "[" + "JPushReceiver" + "] " + "用户点击打开了通知");
                    NoticeBean.DataBean.NoticeListBean noticeItem = null;
                    noticeItem = getNoticeType(JPushContent);
                    if (noticeItem != null) {
                        Bundle noticeBundle = null;
                        // Type IDs other than 10, 11, 12 and 13 match no case, so opening such a
                        // notification starts nothing.
                        switch (noticeItem.getTypeID()) {
                            case 10:
                                noticeBundle = new Bundle();
                                noticeBundle.putBoolean("isFromNotice", false);
                                noticeBundle.putInt(TYPE, noticeItem.getTypeID());
                                Intent typeIntent = SysNoticeActivity.getSysNoteIntent(context, noticeBundle, "系统通知");
                                if (typeIntent != null) {
                                    context.startActivity(typeIntent);
                                }
                                break;
                            case 12:
                            case 13:
                                noticeBundle = new Bundle();
                                noticeBundle.putBoolean("isFromNotice", false);
                                // A 13 is stored as 12 as well, so SysNoticeFragment takes its
                                // merged "12,13" branch for both types.
                                noticeBundle.putInt(TYPE, 12);
                                Intent labIntent = SysNoticeActivity.getSysNoteIntent(context, noticeBundle, "实验通知");
                                if (labIntent != null) {
                                    context.startActivity(labIntent);
                                }
                                break;
                            case 11://卡券
                                // Passes FROM_JPUSH, which is 2, while NORMAL (0) and FROM_NOTICE
                                // (1) are the other values declared here.
                                Intent couponIntent = AKXCouponActivity.getAKXCouponIntent(context, FROM_JPUSH);
                                if (couponIntent != null) {
                                    context.startActivity(couponIntent);
                                }

                                break;
                        }

                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private NoticeBean.DataBean.NoticeListBean getNoticeType(String JPushContent) {
        NoticeBean.DataBean.NoticeListBean noticeItem = null;
        if (!TextUtils.isEmpty(JPushContent)) {
            // Malformed JSON makes Gson throw JsonSyntaxException here, which propagates up to the
            // catch in onReceive.
            JPushBean jPushBean = new Gson().fromJson(JPushContent, JPushBean.class);
            if (jPushBean != null) {
                if (!TextUtils.isEmpty(jPushBean.detail)) {
                    noticeItem = new Gson().fromJson(jPushBean.detail, NoticeBean.DataBean.NoticeListBean.class);
                    // Example: a detail whose typeID is 11 is returned, while a typeID of 0 or
                    // below falls through and the method returns null.
                    if (noticeItem != null && noticeItem.getTypeID() > 0) {

                        return noticeItem;
                    }
                }

            }
        }
        return null;
    }


    /**
     * Gson target for the outer payload, where detail holds the notice itself as a nested JSON
     * string that getNoticeType parses a second time.
     */
    class JPushBean {
        public String detail = "";

        public JPushBean() {

        }
    }

}
