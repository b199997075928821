/*
 * Hosts one CouponFragment under a toolbar and builds the Intents that other screens use to open
 * it. Each factory method packs a launch type into the extras, and sometimes a serialized list of
 * coupons or notices plus a preselected coupon id. showFragment reads the type back to choose the
 * toolbar title, then passes those same extras to the fragment as its arguments. refreshFragment
 * reuses that fragment once it exists.
 */
package com.dy.aikexue.src.module.user.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.coupon.fragment.CouponFragment;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券页面
 */
public class AKXCouponActivity extends BaseActivity
{
    /**
     * Looked up in onCreate before showFragment runs, so the title that showFragment sets lands on
     * this view.
     */
    AKXToolBar          title;
    CouponFragment      fragment;

    /**
     * Launch types stored under TYPE; showFragment switches on them to pick the title, and any
     * other value keeps the layout's default title.
     */
    public static final int NORMAL      = 0;
    public static final int FROM_NOTICE = 1;
    public static final int FROM_JPUSH  = 2;
    public static final int PAY  = 22;
    /**
     * Extras key for the serialized list given to CouponFragment; SELECT_COUPON carries the
     * preselected coupon id.
     */
    public static final String DATAS  = "datas";
    private static final String TYPE   = "type";
    public static final String SELECT_COUPON   = "SELECT_COUPON";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.akx_activity_coupon);
        title = (AKXToolBar) findViewById(R.id.toolBar);
        // Must follow the toolbar lookup so the title view exists when the launch type sets its
        // text.
        showFragment();
    }

    /**
     * 获取其他页面的启动的协议
     *
     * @param from 请求来自其他页面
     */
    @SuppressWarnings("unchecked")
    public static Intent getAKXCouponIntent(Context ctx, int from)
    {
        // Carries only the launch type, so the fragment receives no DATAS or SELECT_COUPON entry.
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, from);
        Intent intent = new Intent(ctx, AKXCouponActivity.class);
        intent.putExtras(bundle);
        // NEW_TASK lets callers start this activity from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 获取来自支付页面的启动的协议
     *
     * @param from 请求来自其他页面
     * @param couponItems 数据源
     * @param item 当前选中的优惠券
     */
    @SuppressWarnings("unchecked")
    public static Intent getAKXPayCouponIntent(Context ctx, int from, List<CouponBean.DataBean.CouponsBean> couponItems,CouponBean.DataBean.CouponsBean item)
    {
        // Returns null for a missing Context or a negative launch type, so callers must check the
        // result before starting it.
        if(ctx == null || from < 0 ){
            return null;
        }
        // 判断优惠券数据与需要加载的数据
        if(couponItems != null && item == null){
            // With no current choice, every coupon is unselected; this changes the caller's coupon
            // objects in place.
            for(int index = 0;index< couponItems.size();index++){
                couponItems.get(index).isSelected= false;
            }
        }
        // 判断优惠券数据与需要加载的数据
        if(couponItems != null && item != null){
            // Marks exactly the coupons whose id equals the chosen one; e.g. chosen id "b" over
            // ids "a", "b", null leaves only the second selected. A chosen coupon with an empty id
            // leaves all flags as they were.
            if(item != null && !TextUtils.isEmpty(item.get_id())){
                for(int index = 0;index< couponItems.size();index++){
                    if(couponItems.get(index) != null){
                        couponItems.get(index).isSelected = !TextUtils.isEmpty(couponItems.get(index).get_id()) &&
                                item.get_id().equals(couponItems.get(index).get_id());
                    }
                }
            }
        }
        Bundle bundle = new Bundle();
        // The cast needs a Serializable list such as ArrayList, otherwise it throws
        // ClassCastException; a null list is stored as null.
        bundle.putSerializable(DATAS, (Serializable) couponItems);
        bundle.putInt(TYPE, from);
        // An overdue or id-less choice may still be flagged in the list, but it is not passed as
        // the preselected id.
        if(item !=null && !TextUtils.isEmpty(item.get_id()) && !item.isOverdue()){
            bundle.putString(SELECT_COUPON,item.get_id());
        }
        Intent intent = new Intent(ctx, AKXCouponActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * 获取来自推送跳转的Intent
     *
     * @param from 请求来自其他页面
     * @param notices 数据源
     */
    @SuppressWarnings("unchecked")
    public static Intent getAKXCouponIntent(Context ctx, int from, List<NoticeBean.DataBean.NoticeListBean> notices,String timeId)
    {
        // Unlike the pay variant, a null list is rejected here and yields null.
        if(ctx == null || notices == null || from < 0){
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATAS, (Serializable) notices);
        bundle.putInt(TYPE, from);
        Intent intent = new Intent(ctx, AKXCouponActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    @SuppressWarnings("unchecked")
    public void showFragment()
    {
        // Creates a new fragment on each call; the replace below swaps out any earlier one, so
        // that fragment's state is lost.
        fragment = new CouponFragment();
        Bundle bundle = getIntent().getExtras();
        int type = NORMAL;

        try{
            // With no extras, bundle is null and this call throws; the catch keeps type at NORMAL.
            type = bundle.getInt(TYPE, 0);
        }catch(Exception e){ }

        switch(type){
            case NORMAL:
                break;
            case FROM_NOTICE:
                if(title != null){
                    title.setTitle("优惠券通知");
                }
                break;
            case FROM_JPUSH:
                if(title != null){
                    title.setTitle("优惠券通知");
                }
                break;
            case PAY:
                if(title != null){
                    title.setTitle("优惠券选择");
                }
                break;
            default:
                break;
        }
        // The launch extras become the fragment's arguments unchanged, so it reads TYPE, DATAS and
        // SELECT_COUPON under the same keys.
        if(bundle!=null){
            fragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_coupon_container,fragment).commit();
    }

    /**
     * 刷新页面
     */
    public void refreshFragment(){
        // Before the first showFragment there is nothing to refresh, so the fragment is built
        // instead.
        if(fragment == null){
            showFragment();
            return;
        }
        fragment.onRefreshing();


    }
}
