/*
 * Shows the coupon exchange screen: it reuses the coupon layout, sets the toolbar title and places
 * one CouponExchangeFragment in the container.
 */
package com.dy.aikexue.src.module.user.coupon.activity;

import android.os.Bundle;

import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.coupon.fragment.CouponExchangeFragment;

/**
 * 优惠券兑换页面
 */
public class AKXCouponExchangeActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.akx_activity_coupon);
        showFragment();
    }

    public void showFragment(){
        AKXToolBar toolBar = (AKXToolBar)findViewById(R.id.toolBar);
        if(toolBar!=null){
            toolBar.setTitle("优惠券兑换");
        }
        // Adds the fragment only when the container is empty, so a fragment restored after
        // recreation is kept and not covered by a second one.
        if(getSupportFragmentManager().findFragmentById(R.id.fl_coupon_container)==null){
            getSupportFragmentManager().beginTransaction().add(R.id.fl_coupon_container,new CouponExchangeFragment()).commit();
        }
    }
}
