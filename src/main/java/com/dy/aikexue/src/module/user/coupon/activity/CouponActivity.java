/*
 * One screen that shows coupon notices, the user's coupon list, or that list in a pick-one mode.
 * The mode and, for picking, the candidate list and current choice come from the extras written by
 * getJumpIntent into the @BundleBind fields. onCreate finds the views, hooks the toolbar, then
 * lets init pick the request and adapter by mode and either feed the passed list straight in or
 * load from the server. The toolbar menu leads to coupon exchange, and $update$ receives newly
 * added coupons on the main thread and puts them at the top.
 */
package com.dy.aikexue.src.module.user.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.view.AKXDataSwipeRecyclerView;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.coupon.adapter.CouponListAdapter;
import com.dy.aikexue.src.module.user.coupon.adapter.CouponNoticeAdapter;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    public static final int TYPE_NOTICE = 1;        // 通知
    public static final int TYPE_COU_LIST = 2;      // 优惠券列表
    /**
     * Select mode shows the list handed in by the caller with a hook on the current pick, and a
     * tap reports the pick and closes the screen.
     */
    public static final int TYPE_COU_SELECT = 3;
    private static final String VALUE_TYPE = "type";
    private static final String VALUE_COU_LIST = "couList";
    private static final String VALUE_COU_SELECT = "couSelect";

    @BundleBind(VALUE_TYPE)
    private int mType;
    @BundleBind(VALUE_COU_LIST)
    private List<CouponBean.DataBean.CouponsBean> mListCoupon;  // COU_SELECT 用的优惠券列表
    @BundleBind(VALUE_COU_SELECT)
    private CouponBean.DataBean.CouponsBean mSelectCoupon;

    private AKXDataSwipeRecyclerView mRecyclerView;

    private HttpDataGet mDataGet;
    private SimpleAdapter mAdapter;
    private AKXToolBar mToolBar;

    /**
     * Only the mode is stored, so list and notice modes load their data from the server.
     */
    public static Intent getJumpIntent(Context context, int type) {
        Intent intent = new Intent(context, CouponActivity.class);
        intent.putExtra(VALUE_TYPE, type);
        return intent;
    }

    public static Intent getJumpIntent(Context context, List<CouponBean.DataBean.CouponsBean> objects,
                                       CouponBean.DataBean.CouponsBean selectCoupon) {
        Intent intent = getJumpIntent(context, TYPE_COU_SELECT);
        // The cast picks the Serializable putExtra overload, so the caller's List must really be
        // an ArrayList or a ClassCastException is thrown here.
        intent.putExtra(VALUE_COU_LIST, (ArrayList) objects);
        intent.putExtra(VALUE_COU_SELECT, selectCoupon);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // This must run first, because initListener and init use mToolBar and mRecyclerView.
        initView();
        initListener();
        init();
    }

    public SimpleAdapter getAdapter() {
        return mAdapter;
    }

    public int getType() {
        return mType;
    }

    private void initView() {
        mRecyclerView = (AKXDataSwipeRecyclerView) findViewById(R.id.dataRecyclerView);
        mToolBar = (AKXToolBar) findViewById(R.id.toolBar);
    }

    private void initListener() {
        mToolBar.setOnMenuItemClickListener(this);
    }

    private void init() {
        // Both list modes share one request and one adapter type; the adapter gets mType so it can
        // decide whether to draw selection hooks.
        if (mType == TYPE_COU_LIST || mType == TYPE_COU_SELECT) {
            mDataGet = AKXApiServer.api().listMyCoupon("1", "2", SSO.getToken());
            mAdapter = new CouponListAdapter(this, mType);
        } else if (mType == TYPE_NOTICE) {
            mDataGet = AKXApiServer.api().getMyNotices(SSO.getToken(), "11", "1");
            mAdapter = new CouponNoticeAdapter(this);
        }
        // This names the request's page and size parameters, starting at page 1 with a page size
        // of 100000.
        mRecyclerView.setAdapter(mAdapter, mDataGet, "page", 1, "pageCount", 100000);
        // 设置优惠券选择需要的属性时刷新
        if (mType == TYPE_COU_SELECT && mListCoupon != null) {
            if (mAdapter instanceof CouponListAdapter) {
                CouponListAdapter adapter = (CouponListAdapter) mAdapter;
                // The choice is set before onNext binds the rows, so the chosen coupon shows its
                // hook on the first draw.
                adapter.select(mSelectCoupon);
                // The passed list is wrapped in a response shaped as data.coupons, the path
                // CouponListAdapter reads, so the recycler view takes it like a loaded page
                // without a network call.
                CouponBean couponBean = new CouponBean();
                couponBean.setData(new CouponBean.DataBean());
                couponBean.getData().setCoupons(new ArrayList<CouponBean.DataBean.CouponsBean>());
                couponBean.getData().getCoupons().addAll(mListCoupon);
                mRecyclerView.onNext(couponBean);
            }
        } else {
            // Every other case, including select mode with no list, loads from the server.
            mRecyclerView.runRefresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Notice mode keeps the default menu, and every other mode adds the item that leads to
        // coupon exchange.
        switch (mType) {
            case TYPE_NOTICE:
                return super.onCreateOptionsMenu(menu);
            default:
                // 跳转领券
                getMenuInflater().inflate(R.menu.rcp_men_coupon, menu);
                return true;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The clicked item is not checked, so any menu item opens the exchange screen.
        Intent intent = new Intent(this, AKXCouponExchangeActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * 新增优惠券时插入到列表顶部
     *
     * @param obj 新增的优惠券
     */
    @Mark("COUPON_NEED_REFRESH2017.07.25")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $update$(CouponBean.DataBean.CouponsBean obj) {
        // Only the coupon list adapter accepts new coupons; in notice mode the event is ignored.
        if (mAdapter instanceof CouponListAdapter) {
            CouponListAdapter adapter = (CouponListAdapter) mAdapter;
            adapter.addItem(obj);
        }
    }
}
