/*
 * Runs the purchase flow in one container: a PayFragment shown first, and a CouponSelectFragment
 * swapped in on request, each added to the back stack. On create it clears the previously selected
 * coupon and asks CouponModel for the user's coupons. The success callback refreshes the pay page,
 * and the failure callbacks post toasts to the main thread. Back pops fragments until one entry is
 * left and then finishes. purchaseSucceed and puchaseFail set result codes for the calling
 * activity.
 */
package com.dy.aikexue.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dy.aikexue.R;
import com.dy.aikexue.fragment.CouponSelectFragment;
import com.dy.aikexue.fragment.PayFragment;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.model.UserModel;

public class PayComfirmActivity extends LeakBaseActivity implements CouponModel.OnUpdateCoupons {

    /**
     * Callers start this screen with REQUEST_CODE and receive 101 on success or 102 on failure.
     */
    public static final int REQUEST_CODE = 100;
    public static final int RESPONSE_CODE_SUCCEED = 101;
    public static final int RESPONSE_CODE_FAIL = 102;

    /**
     * Created once and reused each time the coupon picker is shown.
     */
    public CouponSelectFragment selectFragment = new CouponSelectFragment();
    PayFragment payFragment = new PayFragment();

    private Handler mHandle = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_pay_comfirm);

        CouponModel.getInstance().setmSelectedCoupon(null);
        // After recreation the FragmentManager has already restored its fragments, so adding the
        // pay page again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(payFragment);
        } else {
            // The restored pay page is the one shown, so coupon updates go to it.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof PayFragment) {
                    payFragment = (PayFragment) f;
                }
            }
        }
        String token = UserModel.getInstance().getToken();
        String userID = UserModel.getInstance().getID();
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userID)) {
            CouponModel.getInstance().updateCoupons(this, token, userID);
        } else {
            Toast.makeText(this,"用户数据异常，请返回再试",Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onUpdateSuccess() {
        payFragment.updateCouponlist();
    }

    @Override
    public void onUpdateFail() {
        // Posting to the main-looper handler lets this callback arrive on any thread while the
        // toast is still shown on the main thread. onUpdateSuccess does not post.
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                showToast("无法获取优惠券信息，请检查网络");
            }
        });

    }

    @Override
    public void onArgError() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                showToast("参数异常，请稍后再试");
            }
        });
    }

    @Override
    public void onTokenOverdue() {
        UserModel.getInstance().markTokenIsOverdue();
    }

    public void showSecectFragment() {
        showFragment(selectFragment);
    }

    public void showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.pay_fragment_container, fragment);
            // The first entry, the pay page, brings the back-stack count to 1, which onBackPressed
            // treats as the bottom.
            transaction.addToBackStack("" + fragment.getId());

            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager mgr = getSupportFragmentManager();
        // With only the pay page left, popping would leave an empty container, so the activity
        // exits instead.
        if (mgr.getBackStackEntryCount() == 1) {
            normalExit();
        } else {
            mgr.popBackStack();
        }
    }

    public void purchaseSucceed() {
        // Stores R.id.iv_btn2 in MainActivity's static JUMP_TO_FRAGMENT field before returning the
        // success result.
        MainActivity.JUMP_TO_FRAGMENT = R.id.iv_btn2;
        Intent intent = new Intent();
        setResult(RESPONSE_CODE_SUCCEED, intent);
        CouponModel.getInstance().deleteSelectedCoupon();
        cleanData();
        finish();
    }

    /**
     * Unlike purchaseSucceed, this sets the result but does not finish, so the user stays on the
     * pay screen.
     */
    public void puchaseFail() {
        Intent intent = new Intent();
        setResult(RESPONSE_CODE_FAIL, intent);
        cleanData();
    }

    public void normalExit() {
        cleanData();
        finish();
    }

    private void cleanData() {

    }

    private void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

}
