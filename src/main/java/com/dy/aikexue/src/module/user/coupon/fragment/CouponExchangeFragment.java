/*
 * Lets a logged-in user redeem a coupon by typing its number or scanning a QR code. Both routes
 * end in doGetExchangeCoupon, which strips spaces and sends the number with the SSO token.
 * ObsAddCoupon shows and hides a loading dialog and passes any reply to handleResult. On code 0
 * with a coupon, the coupon is posted through HandleMsg. Then either an overdue notice appears, or
 * a success message shows and the activity closes one second later. Views and listeners are set up
 * only when a token exists at init.
 */
package com.dy.aikexue.src.module.user.coupon.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.dy.aikexue.src.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * 优惠券兑换
 */
public class CouponExchangeFragment extends BaseFragment implements View.OnClickListener
{
    @SuppressWarnings("unused")
    private String       Tag = "CouponExchangeFragment";

    private Button       btnCouponExchange;
    private Button       btnQRCode;
    private EditText     etInputCouponNum;
    private AKXToolBar   toolBar;
    /**
     * Read once in init; doGetExchangeCoupon fetches the token again and does not use this field.
     */
    private String       token = "";

    @Override
    protected void init()
    {
        // Without a token no views are bound and no click listeners are attached, so the buttons
        // do nothing.
        token = SSO.getToken();

        if(!TextUtils.isEmpty(token)){
            initView();
            initListener();
        }
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.rcp_fragment_coupon_exchange_layout;
    }

    private void initView(){
        etInputCouponNum = (EditText)findViewById(R.id.ed_couponNum);
        btnCouponExchange = (Button)findViewById(R.id.bt_exchCoupon);
        btnQRCode = (Button)findViewById(R.id.bt_scanQRCode);
        toolBar = (AKXToolBar)findViewById(R.id.toolBar);
        findViewById(R.id.headView);
    }

    private void initListener(){
        btnCouponExchange.setOnClickListener(this);
        btnQRCode.setOnClickListener(this);

        // The toolbar's back action finishes the host activity.
        toolBar.setFinish(getActivity());
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.bt_exchCoupon){
            // Only the ends are trimmed here; inner spaces are removed later in
            // doGetExchangeCoupon.
            String exCouponNum = etInputCouponNum.getText().toString().trim();
            doGetExchangeCoupon(exCouponNum);
        }

        if(id == R.id.bt_scanQRCode){
            // 官方提供的扫描类
            IntentIntegrator.forSupportFragment(this).initiateScan();
        }
    }

    /**
     * 兑换优惠券
     */
    public void doGetExchangeCoupon(String couponNum){
        // Null or empty input stops with a message and sends no request.
        if(couponNum == null || couponNum.equals("")){
            showToast("输入的号码不能为空哦");
            return;
        }
        // Removes every space, e.g. "AB 12 CD" becomes "AB12CD".
        String num = couponNum.replaceAll(" ","");
        String token = SSO.getToken();
        // The token is fetched fresh, so a logout since init stops the request here.
        if(TextUtils.isEmpty(token)){
            showToast("token 为空");
            return;
        }
        HttpDataGet<CouponBean> mDataGet = AKXApiServer.api().addMyCoupon(num,token);
        // ObsAddCoupon is registered before execute so it is in place for the request's callbacks.
        mDataGet.register(new ObsAddCoupon());
        mDataGet.execute();
    }

    /**
     * 处理兑换优惠券请求结果
     */
    public void handleResult(CouponBean result){
        if(result == null){
            return;
        }

        // Only code 0 with a coupon succeeds; code 0 without a coupon or without an activity shows
        // nothing, and any other code shows the failure message.
        switch(result.getCode()){
            case 0: //success
                if(getActivity()!=null&&result.getData().getCoupon() != null){
                    // The coupon is posted before the overdue check, so receivers of this mark
                    // also get an expired coupon.
                    HandleMsg.handleMark("COUPON_NEED_REFRESH2017.07.25",result.getData().getCoupon());
                    if(result.getData().getCoupon().isOverdue()){
                        showSnackBarLong("您兑换的优惠券已经过期");
                        return;
                    }
                    showSnackBarLong("兑换优惠券成功");
                    // Closes the screen after 1000 ms; the activity is checked again in the
                    // callback because it may be gone by then.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(getActivity() != null){
                                getActivity().finish();
                            }
                        }
                    },1000);
                    return;
                }
                break;
            default:
                showToast("兑换优惠券失败");;
                break;
        }
    }


    public void showToast(String msg){
        // Ignores null or empty text; otherwise shows a long snackbar, not a toast.
        if(msg == null || msg.equals("")){
            return;
        }
        showSnackBarLong(msg);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request code is handled here; other results go to the superclass
        // only.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && !TextUtils.isEmpty(result.getContents())) {
                String resultStr = result.getContents();

                // The scanned text is shown, then submitted through the same path as typed input.
                showSnackBarShort("扫描内容:" + result.getContents());

                if(getActivity()!=null){
                    doGetExchangeCoupon(resultStr);
                }
            } else {
                // Reached when the parsed result is null or its contents are empty.
                showSnackBarShort("扫描失败");
            }
        }
    }

    class ObsAddCoupon extends ObserverAdapter<CouponBean>
    {
        @Override
        public void onBegin()
        {
            super.onBegin();
            showLoading();
        }

        @Override
        public void onComplete()
        {
            super.onComplete();
            hideLoadingDialog();
        }

        @Override
        public void onError(int state, String msg)
        {
            super.onError(state, msg);
            hideLoadingDialog();

            // Negative states show the no-network view instead of a message.
            if(state < 0){
                showNoNet();
                return;
            }

            // States 2 and 10 get their own messages; any other non-negative state shows the
            // general failure message.
            switch(state){
                case 2:
                    showToast("优惠券号码无效");
                    break;
                case 10:
                    showToast("您已经领取过该优惠券哦");
                    break;
                default:
                    showToast("兑换优惠券失败");;
                    break;
            }
        }

        @Override
        public void onNext(CouponBean result)
        {
            super.onNext(result);
            hideLoadingDialog();
            handleResult(result);
        }
    }
}
