/*
 * Shows a coupon-sharing screen with two fragments, a user list and an activity view, swapped by a
 * radio group. A send button opens the share panel with a link built from the coupon id passed in
 * through getJumpIntent. Both fragments sit in one container and are shown or hidden rather than
 * replaced.
 */
package com.dy.aikexue.src.module.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.share.SelectShareActivity;
import com.dy.aikexue.src.module.share.fragment.ShareCouponActivityFragment;
import com.dy.aikexue.src.module.share.fragment.ShareCouponUsrListFragment;

public class ShareCouponActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String VALUE_CID = "cid";

    public static Intent getJumpIntent(Context ctx, String cid) {
        Intent intent = new Intent(ctx, ShareCouponActivity.class);
        intent.putExtra(VALUE_CID, cid);
        return intent;
    }

    /**
     * Holds the coupon id from the cid extra that getJumpIntent sets; it becomes a path segment of
     * the shared link.
     */
    @BundleBind(VALUE_CID)
    private String mCid;

    private ShareCouponActivityFragment mActivityFragment;
    private ShareCouponUsrListFragment mUsrListFragment;

    private RadioGroup mRg;

    private Button mBtSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_share_coupon);
        initView();
        init();
        initListener();
    }

    private void initView() {
        mRg = (RadioGroup) findViewById(R.id.rg);
        mBtSend = (Button) findViewById(R.id.btSend);
    }

    private void init() {
        // After the activity is recreated, the fragment manager already holds both tagged
        // fragments, so they are reused instead of adding duplicates.
        mActivityFragment = (ShareCouponActivityFragment) getSupportFragmentManager().findFragmentByTag("activity");
        mUsrListFragment = (ShareCouponUsrListFragment) getSupportFragmentManager().findFragmentByTag("usrList");
        if (mActivityFragment != null && mUsrListFragment != null) {
            return;
        }
        mActivityFragment = new ShareCouponActivityFragment();
        mUsrListFragment = new ShareCouponUsrListFragment();
        // Both fragments go into the same container; hiding the activity fragment leaves the user
        // list showing first, which matches ra1.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.viewPager, mActivityFragment, "activity")
                .add(R.id.viewPager, mUsrListFragment, "usrList")
                .hide(mActivityFragment)
                .commit();

    }

    private void initListener() {
        mRg.setOnCheckedChangeListener(this);
        mBtSend.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // ra1 shows the user list and ra2 the activity fragment; any other id changes nothing.
        if (i == R.id.ra1) {
            getSupportFragmentManager().beginTransaction()
                    .hide(mActivityFragment)
                    .show(mUsrListFragment)
                    .commit();
        } else if (i == R.id.ra2) {
            getSupportFragmentManager().beginTransaction()
                    .hide(mUsrListFragment)
                    .show(mActivityFragment)
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        // The link is the mobile domain plus /share/page/receive/{cid}?oid={uid}. For example, cid
        // 42 gives .../share/page/receive/42?oid= followed by SSO.getUid(). Title and description
        // are fixed promotional text, and the head icon resource is passed as the thumbnail.
        SelectShareActivity.shareUrl(this, AKXApiServer.getDomain("mobile") + "/share/page/receive/" + mCid + "?oid=" + SSO.getUid(), "快来领6元优惠券，带领孩子快乐学习", "任性送送送，免费兑换实验，快来领取优惠券吧！", R.drawable.rcp_img_share_icon_head);
    }
}
