/*
 * Hosts the notice list fragment and offers static helpers that other screens call to mark notices
 * as read on the server. Both MarkNotiRead overloads collect notice ids into a JSON array and hand
 * it to doMarkReaded. doMarkReaded wraps the array under an nids key and sends it with the SSO
 * token, and the response observer takes no action of its own. Nothing is sent when the user is
 * logged out, the token is null or empty, or no ids were collected.
 */
package com.dy.aikexue.src.module.user.notice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldeza.obs.data.DataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.notice.fragment.NoticeCenterFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 消息中心Activity
 * </pre>
 */
public class NoticeCenterActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_center);

        // Runs only on a fresh creation. After recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second copy in the container.
        if (savedInstanceState == null)
            showFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns null for a null context so callers can skip the launch. NEW_TASK allows the intent
     * to be started from a non-activity context.
     */
    public static Intent getJumpIntent(Context ctx) {
        if (ctx == null)
            return null;


        Intent intent = new Intent(ctx, NoticeCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;


    }


    /**
     * 标记指定的优惠券 notice 为已读状态
     */
    public static void MarkNotiRead(Context ctx, CouponBean.DataBean.CouponsBean toReaded) {

        if (!SSO.isLogin())
            return;

        if (ctx == null)
            return;


        if (toReaded == null)
            return;
        JSONArray nidArray = new JSONArray();
        nidArray.put(toReaded.getNid());
        if (nidArray.length() > 0) {
            doMarkReaded(nidArray);
        }

    }

    public static void MarkNotiRead(Context ctx, List<NoticeBean.DataBean.NoticeListBean> toReadeds) {
        if (!SSO.isLogin())
            return;

        if (ctx == null)
            return;


        if (toReadeds == null || toReadeds.size() <= 0)
            return;
        JSONArray nidArray = new JSONArray();
        for (int i = 0; i < toReadeds.size(); i++) {
            // Only entries whose status equals 1 are collected. For example, statuses 1, 2, 1 send
            // two ids, and a list with no status 1 sends no request.
            if (toReadeds.get(i).getStatus() == 1) {
                nidArray.put(toReadeds.get(i).get_id());
            }
        }
        if (nidArray.length() > 0) {
            doMarkReaded(nidArray);
        }

    }


    /**
     * 标注nid 为已读状态
     */
    public static void doMarkReaded(JSONArray nidArray) {
        // This method checks login and token itself because it is public and can be called
        // directly, not only through MarkNotiRead.
        String token = SSO.getToken();
        if (!SSO.isLogin() || token == null || token.equals(""))
            return;


        JSONObject readedNotices = new JSONObject();
        try {
            readedNotices.put("nids", nidArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The observer is registered before execute so it is attached when the result arrives. Any
        // exception from execute is swallowed, so marking as read is best effort and never reaches
        // the caller.
        DataGet mDataGet = AKXApiServer.api().markNoticRead(token, readedNotices.toString());
        mDataGet.register(new ReadedObs());
        try {
            mDataGet.execute();
        } catch (Exception ignored) {
        }
    }

    /**
     * Each override only delegates to the base adapter, so success and failure of the request are
     * both left unhandled here.
     */
    static class ReadedObs extends ObserverAdapter<CommonBean> {

        @Override
        public void onComplete() {
            super.onComplete();
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);

        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showFragment() {
        //msg notice
        try{
            NoticeCenterFragment fragment = new NoticeCenterFragment();
            // Launch extras pass through unchanged as the fragment arguments. Intents built by
            // getJumpIntent carry none.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                fragment.setArguments(bundle);

            // Uses add, which relies on the savedInstanceState guard in onCreate. Any exception
            // from the transaction is printed and leaves the container empty.
            getSupportFragmentManager().beginTransaction().add(R.id.rcp_notice_center_fl,fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
