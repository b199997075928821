/*
 * Shows the user's unused coupons and refreshes them from the server. onCreate binds CouponAdapter
 * to adapterData and asks CouponModel to refresh using the stored token and id, passing this
 * activity as the listener. CouponModel answers through the OnUpdateCoupons callbacks. Most of
 * these post to the main thread, and a success reloads adapterData from the model's unused-coupon
 * list, as each onResume also does. An empty list replaces the list view with an error view saying
 * nothing has been exchanged.
 */
package com.dy.aikexue.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.adapter.CouponAdapter;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends LeakBaseActivity implements View.OnClickListener, CouponModel.OnUpdateCoupons {

    private CouponAdapter adapter = null;

    Button bt_exchangeCoupons;
    LinearLayout rela_return;
    private ListView lv;
    private View mErrorView;
    private TextView mErrorTip;
    private LinearLayout mNeverUseLayout;
    /**
     * Cleared and refilled in place rather than reassigned, since this instance was handed to the
     * adapter.
     */
    private List<CouponDetail> adapterData = new ArrayList<>();

    /**
     * Bound to the main looper so callbacks arriving on other threads can safely touch views.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_coupon);

        initView();

        adapter = new CouponAdapter(getApplicationContext(), adapterData);
        lv.setAdapter(adapter);
        // adapterData is still empty here, so the no-data view shows until onResume or a refresh
        // fills the list.
        showCouponList();

        //更新优惠券
        updateCoupons();
    }

    private void updateCoupons() {

        final String token = UserModel.getInstance().getToken();
        final String id = UserModel.getInstance().getID();

        // Both token and id must be non-empty; otherwise no request is made and a toast reports
        // missing user info.
        if (!token.isEmpty() && !id.isEmpty()) {
            CouponModel.getInstance().updateCoupons(this, token, id);
        } else {
            Toast.makeText(this, "用户信息为空", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        updateAdapterData();
    }

    /**
     * Copies the model's cached unused coupons, so it shows whatever the last successful refresh
     * stored.
     */
    private void updateAdapterData() {
        adapterData.clear();
        adapterData.addAll(CouponModel.getInstance().getUnuseCouponList());
        showCouponList();
    }

    private void initView() {
        StrokeTextView couponSelect = (StrokeTextView) findViewById(R.id.coupon_select);
        couponSelect.setStrokeColorAndWith(Color.parseColor("#247561"), 5);

        TextView never_use = (TextView) findViewById(R.id.never_use);
        BaseApp.setFont(never_use);

        bt_exchangeCoupons = (Button) findViewById(R.id.bt_gotoExchCoupon);
        rela_return = (LinearLayout) findViewById(R.id.Rela_layout_return);

        bt_exchangeCoupons.setOnClickListener(this);
        rela_return.setOnClickListener(this);

        mNeverUseLayout = (LinearLayout)findViewById(R.id.ll_coupon_never_use_layout);

        lv = (ListView) findViewById(R.id.coupon_list);

        mErrorView = findViewById(R.id.rl_coupon_error_layout);
        mErrorTip = (TextView) findViewById(R.id.tv_coupon_error_tip);
    }

    private void showCouponList() {
        // notifyDataSetChanged is called only when there is data; an empty list hides the list
        // view instead.
        if (adapterData.size() == 0) {
            showNoDate();
        } else {
            lv.setVisibility(View.VISIBLE);
            mNeverUseLayout.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Rela_layout_return:
                finish();
                break;
            case R.id.bt_gotoExchCoupon:
                startActivity(new Intent(CouponActivity.this, CouponExchangeActivity.class));
                break;
        }
    }

    @Override
    public void onUpdateSuccess() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                updateAdapterData();
            }
        });
    }

    @Override
    public void onUpdateFail() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "无法获取优惠券信息，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showNoDate() {
        mNeverUseLayout.setVisibility(View.INVISIBLE);

        lv.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mErrorTip.setText("您尚未兑换优惠券");
    }

    @Override
    public void onArgError() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "参数异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTokenOverdue() {
        // Unlike the other callbacks this is not posted to the main thread; it only marks the
        // stored token as overdue.
        UserModel.getInstance().markTokenIsOverdue();
    }
}
