/*
 * Host screen for buying an exam: it takes an ExamBean from its intent and places a PayFragment
 * built from it into the content container.
 */
package com.dy.aikexue.src.module.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.pay.fragment.PayFragment;

public class PayActivity extends BaseActivity {

    /**
     * Shared by the intent extra in getJumpIntent and the bound field below.
     */
    private static final String VALUE_DATA = "data";
    
    @BundleBind(VALUE_DATA)
    private ExamBean bean;

    /**
     * 获取当前类的跳转的Intent
     */
    public static Intent getJumpIntent(Context context, ExamBean bean) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(VALUE_DATA, bean);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_pay);
        // After recreation the fragment manager restores the existing PayFragment, so adding only
        // when the container is empty avoids stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFragment) == null) {
            PayFragment payFragment = PayFragment.newFragment(bean);
            getSupportFragmentManager().beginTransaction().add(R.id.contentFragment, payFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
