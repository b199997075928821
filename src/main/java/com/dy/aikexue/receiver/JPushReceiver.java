/*
 * Handles JPush broadcasts. When a non-empty registration id arrives, it logs the id, calls
 * stopPush, saves the id through Utils and keeps the context. For every action it logs the alert
 * text and any extra JSON. When a notification is opened, it derives a notice type from that JSON
 * and starts NotificationListActivity with the original extras, the type and a refresh flag. Any
 * exception is caught and printed, so a failure aborts the rest of onReceive silently; among the
 * NotificationModel callbacks, only onUpdateFailed does anything.
 */
package com.dy.aikexue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.activity.NotificationListActivity;
import com.dy.aikexue.beans.JPushBean;
import com.dy.aikexue.beans.Notice;
import com.dy.aikexue.model.NotificationModel;
import com.google.gson.Gson;

public class JPushReceiver extends BroadcastReceiver implements NotificationModel.onUpdateNotifications{
    private static final String TAG = "JPushReceiver";

    private Context ctx ;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
            {
                String registerId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                if(!TextUtils.isEmpty(registerId)) {
                    BaseApp.mlog("registerId", registerId);

                    // Push is stopped immediately once a non-empty id is received, before the id
                    // is saved.
                    JPushInterface.stopPush(context);
                    BaseApp.mlog(TAG,"停止推送");
                    Utils.setJPushRegisterId(registerId, context);
                    ctx = context;
                }
            }
            BaseApp.mlog(TAG, "极光推送内容为" +  bundle.getString(JPushInterface.EXTRA_ALERT));
            // The extra JSON is read for every action but is parsed only when a notification is
            // opened.
            String JPushContent = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if(!TextUtils.isEmpty(JPushContent)) {
                BaseApp.mlog(TAG, "极光推送EXTRA为" +  JPushContent);
            }
            if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                BaseApp.mlog(TAG, "[JPushReceiver] 用户点击打开了通知");
                // This yields -1 when no positive type can be extracted.
                int noticeType = getNoticeType(JPushContent);
                Intent i = new Intent(context, NotificationListActivity.class);
                i.putExtras(bundle);
                i.putExtra("NotifiType", noticeType);
                i.putExtra("isNeedRefreshNotice", true);
                // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
                // brings an existing instance forward and finishes the activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    // 获取推送消息的类型
    private int getNoticeType(String jsonData) {
        // The extra is parsed twice: the outer JSON becomes a JPushBean, and its detail string is
        // itself JSON for a Notice. For example, {"detail":"{\"typeID\":3}"} returns 3, and a
        // typeID of 0 returns -1. Malformed JSON makes Gson throw, and onReceive's catch then
        // skips starting the activity.
        int i = -1;
        if(!TextUtils.isEmpty(jsonData)) {
            JPushBean detailBean = new Gson().fromJson(jsonData, JPushBean.class);
            if(detailBean != null && !TextUtils.isEmpty(detailBean.detail)) {
                Notice noticeBean = new Gson().fromJson(detailBean.detail,Notice.class);
                if(noticeBean != null && noticeBean.typeID > 0) {
                    i = noticeBean.typeID;
                }
            }
        }
        return i;
    }

    @Override
    public void onUpdateSuccess() {
    }
    /**
     * Of the relation callbacks, only failure is logged; the others are left empty.
     */
    @Override
    public void onUpdateFailed() {
        BaseApp.mlog(TAG,"关联失败");
    }

    @Override
    public void onTokenOverdue() {

    }

    @Override
    public void onMarkReadSuccess() {

    }

    @Override
    public void onMarkReadFailed() {

    }
    @Override
    public void onAddCouponSuccess() {}
    @Override
    public void onHadAddCoupon() {}
    @Override
    public void onAddCouponFailed() {}


}
