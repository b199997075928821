/*
 * Fragment that only inflates the coupon-activity layout; init does no further setup.
 */
package com.dy.aikexue.src.module.share.fragment;

import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.src.R;

public class ShareCouponActivityFragment extends BaseFragment {
    @Override
    protected void init() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_coupon_activity;
    }
}
