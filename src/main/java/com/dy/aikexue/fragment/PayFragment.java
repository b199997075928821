/*
 * Drives the exam purchase screen: it reads an ExamOrderBean from the host activity's intent,
 * shows the exam card with its price after discount and any selected coupon, and lets the user
 * pick Alipay or WeChat Pay. Pressing confirm builds a createExamOrder GET URL from the exam id,
 * user token and optional coupon id. getPayCallBack then turns the server reply into either a
 * direct result or an order number plus a signed payment string. That string goes to the Alipay
 * PayTask on a worker thread or, as a WXReq, to the WeChat API, and outcomes end in the host's
 * purchaseSucceed or puchaseFail. WeChat outcomes are read back through the static wxPayStaus in
 * onResume, and the confirm button stays unclickable while a request is pending.
 */
package com.dy.aikexue.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.BindPhoneNumberActivity;
import com.dy.aikexue.activity.ChangeUserActivity;
import com.dy.aikexue.activity.PayComfirmActivity;
import com.dy.aikexue.beans.AlipayResult;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.LoadingAnimation;
import com.dy.aikexue.view.StrokeTextView;
import com.dy.aikexue.wxapi.WXPayEntryActivity;
import com.dy.aikexue.wxapi.WXReq;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * Must be hosted by PayComfirmActivity, since onCreateView and the result handlers cast
 * getActivity() to it. It is also the click listener for every tappable view registered in
 * initView.
 */
public class PayFragment extends LeakBaseFragment implements View.OnClickListener{

    /**
     * Tracks a WeChat payment across leaving the app and coming back. handlePayCallBack sets
     * WAITING after a request is sent, and checkWxpayResult in onResume acts on WAITING, SUCCESS
     * or FAIL and then resets it to NO_ORDER. This class never assigns SUCCESS or FAIL itself;
     * being public static lets other code set them.
     */
    public static WxPayStaus wxPayStaus = WxPayStaus.NO_ORDER;
    /**
     * When set, the next onResume copies the current UserModel token into the order, if that token
     * is non-empty, and then clears the flag. This class only reads and clears it.
     */
    public static boolean needToUpdateToken = false;
    final private int PAY_TYPE_WEIXIN = 1;
    final private int PAY_TYPE_ALI = 2;
    private LoadingAnimation loadingAnimation;

    private RelativeLayout mAlipyLayout;
    private RelativeLayout mWechatLayout;
    private RelativeLayout mBankcardLayout;
    private RelativeLayout mCouponLayout;
    private LinearLayout mBindphoneTip;

    private View mBackButton;

    private StrokeTextView mTitleTv;
    private SimpleDraweeView mExamImage;
    private TextView mExamTitleTv;
    private TextView mExamCountTv;
    private TextView mExamFileSizeTv;
    private StrokeTextView mExamFavor;
    private StrokeTextView mExamPrice;
    private TextView mCouponCount;

    private TextView mAlipayTv;
    private TextView mWxpayTv;
    private TextView mBankpayTv;
    private TextView mCouponTv;
    private TextView mBindphoneTipTv;

    private View mAlipayRadioBt;
    private View mWechatRadioBt;
    private View mBankcardRadioBt;

    private Button mConfirmBt;
    private TextView mBindPhoneTvBt;

    /**
     * Starts at -1 and is set only by setOneRadioChecked when Alipay or WeChat is picked.
     * invokePay and getPayCallBack branch on it to choose the request and the signed-string field.
     */
    private int mPayTypeNow = -1;

    private ExamOrderBean mExamOrder;
    private IWXAPI mIWXAPI;
    private WXReq mWXReq;
    /**
     * Holds the layout id of the chosen method and defaults to the Alipay row. initValueForView
     * applies it through setOneRadioChecked, which is what first sets mPayTypeNow.
     */
    private int payTypeSelected = R.id.relayout_pay_alipay;

    /**
     * Bound to the main looper so updateCouponlist can be called from any thread and still touch
     * views on the UI thread.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper());

    /**
     * Callback for the UserModel.reLogin call in the 301 branch. On success it stores the fresh
     * token in the pending order, so the user's next confirm tap sends that token.
     */
    private UserModel.OnLoginResult mLoginResult = new UserModel.OnLoginResult() {
        @Override
        public void onSuccess() {
            mExamOrder.token = UserModel.getInstance().getToken();
            if(loadingAnimation != null && loadingAnimation.isShowing()){
                loadingAnimation.dismiss();
            }
            showToast("请再次确认支付");
        }

        @Override
        public void onError() {
            showToast("请检查网络设置");
        }
    };

    /**
     * Set in onCreateView by casting getActivity(); the reply, WeChat and price handlers report
     * purchase results through it.
     */
    private PayComfirmActivity payComfirmActivity;

    /**
     * Handles the createExamOrder reply. A transport error or any non-zero code hides the loading
     * dialog and re-enables confirm through resetPayState. Code 0 leaves both as they are, so the
     * payment step that follows controls them.
     */
    protected HCallback.HCacheCallback getPayCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            BaseApp.mlog("request url : {}", cBase.toString());
            showArgumentError();
            resetPayState();
            return;
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            BaseApp.mlog("getPayCallBack.onSuccess, s: {}" + s);
            try {
                // The expected body is a JSON object with code and, on success, a data object.
                // That object holds either msg, which is reported directly as success or failure,
                // or order.ono together with alipay_a or weixin_a.
                JSONObject e = new JSONObject(s);

                Object code = e.get("code");

                // A missing code key makes get throw and lands in the catch below. An empty code
                // string takes the else branch, and a non-numeric one makes parseInt throw.
                if (code != null && !TextUtils.isEmpty(code.toString())) {
                    boolean isCodeSuccess = false;
                    // Each known failure code maps to its own toast and unknown codes fall to
                    // default; only 0 sets isCodeSuccess.
                    switch (Integer.parseInt(code.toString())) {

                        case 2:
                            showToast("服务器错误");
                            break;

                        case 35:
                            showToast("优惠券已过期");
                            break;

                        case 36:
                            showToast("优惠券已使用过");
                            break;

                        case 30:
                            showToast("优惠券不存在");
                            break;

                        case 0:
                            isCodeSuccess = true;
                            break;

                        // token rejected: anonymous users log in again, others switch account
                        case 301:
                            // Re-enabled here and again by resetPayState below, so the user can
                            // retry once the token has been refreshed or the account switched.
                            setComfirmBtClickable(true);
                            if (UserModel.getInstance().getAnonymous()) {
                                if(loadingAnimation != null){
                                    loadingAnimation.dismiss();
                                }
                                showToast("数据异常，请稍后");
                                UserModel.getInstance().reLogin(getActivity().getApplicationContext(), mLoginResult);
                            } else {
                                if (loadingAnimation != null && loadingAnimation.isShowing()) {
                                    loadingAnimation.dismiss();
                                }
                                showToast("您的账号已在其它设备登录，请重新登录");
                                Intent intent = new Intent(getActivity(), ChangeUserActivity.class);
                                startActivity(intent);
                            }
                            break;

                        default:
                            showArgumentError();
                            break;
                    }

                    if (!isCodeSuccess) {
                        resetPayState();
                    }

                    if (isCodeSuccess) {

                        if (e.isNull("data")) {
                            showArgumentError();
                        } else {
                            JSONObject dataObj = e.getJSONObject("data");

                            // msg takes priority over order: the literal string success calls
                            // purchaseSucceed, and any other value calls puchaseFail, with no
                            // payment SDK involved.
                            if (!dataObj.isNull("msg")) {
                                String msgStr = dataObj.getString("msg");
                                if("success".equals(msgStr)){
                                    payComfirmActivity.purchaseSucceed();
                                }else{
                                    payComfirmActivity.puchaseFail();
                                }
                            } else {
                                JSONObject orderObj = dataObj.getJSONObject("order");
                                if(orderObj == null){
                                    String r = dataObj.getString("msg");
                                    if("success".equals(r)){
                                        payComfirmActivity.purchaseSucceed();
                                    }
                                }else{
                                    String ono = orderObj.getString("ono");
                                    // An empty order number leaves nothing to pay against, so no
                                    // payment SDK is started.
                                    if (TextUtils.isEmpty(ono)) {
                                        showArgumentError();
                                    } else {
                                        String pay;
                                        // Stores the server's order number on the shared order
                                        // bean before the payment starts.
                                        mExamOrder.ono = ono;
                                        // The signed string is chosen by the method selected when
                                        // the reply arrives: alipay_a for Alipay, weixin_a for
                                        // WeChat.
                                        if (mPayTypeNow == PAY_TYPE_ALI) {
                                            pay = dataObj.getString("alipay_a");
                                        } else if (mPayTypeNow == PAY_TYPE_WEIXIN) {
                                            pay = dataObj.getString("weixin_a");
                                        } else {
                                            showArgumentError();
                                            return;
                                        }
                                        handlePayCallBack(pay);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    showArgumentError();
                }

            } catch (Exception e) {
                // Any parse failure, missing key or non-numeric code ends here with the
                // argument-error toast.
                e.printStackTrace();
                showArgumentError();
            }
        }
    };


    /**
     * Binds every view from fragment_pay and applies the app font and stroke colours. It registers
     * this fragment as the click listener for the three payment rows, the coupon row, the
     * bind-phone link, and the confirm and back buttons.
     */
    private void initView(View rootView) {

        mAlipyLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_pay_alipay);
        mWechatLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_pay_wechat);
        mBankcardLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_pay_bankcard);
        mCouponLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_pay_coupon);
        mBindphoneTip = (LinearLayout) rootView.findViewById(R.id.relayout_pay_bind_phone_tip);

        mAlipayRadioBt = rootView.findViewById(R.id.rbt_pay_alipay);
        mWechatRadioBt = rootView.findViewById(R.id.rbt_pay_wechat);
        mBankcardRadioBt = rootView.findViewById(R.id.rbt_pay_bankcard);
        mBindPhoneTvBt = (TextView)rootView.findViewById(R.id.tv_pay_to_bind_phone);
        mConfirmBt = (Button)rootView.findViewById(R.id.bt_pay_comfirm);

        mBackButton = rootView.findViewById(R.id.bt_pay_goback);

        mTitleTv = (StrokeTextView)rootView.findViewById(R.id.tv_pay_title);
        mExamImage = (SimpleDraweeView)rootView.findViewById(R.id.iv_pay_exam_image);
        mExamTitleTv = (TextView)rootView.findViewById(R.id.tv_pay_exam_title);
        mExamCountTv = (TextView)rootView.findViewById(R.id.tv_pay_exam_count);
        mExamFileSizeTv = (TextView)rootView.findViewById(R.id.tv_pay_exam_filesize);
        mExamFavor = (StrokeTextView)rootView.findViewById(R.id.tv_pay_favor);
        mExamPrice = (StrokeTextView)rootView.findViewById(R.id.tv_pay_exam_price);

        mCouponCount = (TextView)rootView.findViewById(R.id.tv_pay_coupon_count);
        mAlipayTv = (TextView)rootView.findViewById(R.id.tv_pay_alipay_title);
        mWxpayTv = (TextView)rootView.findViewById(R.id.tv_pay_wxpay_title);
        mBankpayTv = (TextView)rootView.findViewById(R.id.tv_pay_bankpay_title);
        mCouponTv = (TextView)rootView.findViewById(R.id.tv_pay_coupon_title);
        mBindphoneTipTv = (TextView)rootView.findViewById(R.id.tv_pay_bind_phone_long_tip);

        mAlipyLayout.setOnClickListener(this);
        mWechatLayout.setOnClickListener(this);
        mBankcardLayout.setOnClickListener(this);
        mCouponLayout.setOnClickListener(this);
        mBindPhoneTvBt.setOnClickListener(this);
        mConfirmBt.setOnClickListener(this);
        mBackButton.setOnClickListener(this);

        mTitleTv.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
        BaseApp.setFont(mExamTitleTv);
        BaseApp.setFont(mCouponCount);
        BaseApp.setFont(mAlipayTv);
        BaseApp.setFont(mWxpayTv);
        BaseApp.setFont(mBankpayTv);
        BaseApp.setFont(mCouponTv);
        BaseApp.setFont(mBindphoneTipTv);
        BaseApp.setFont(mBindPhoneTvBt);

        mExamPrice.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);
        mExamFavor.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);

        BaseApp.setFont(mExamFavor);
        BaseApp.setFont(mExamPrice);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pay, container, false);

        // The cast requires a PayComfirmActivity host. It runs before anything else so the later
        // result handlers can use it.
        payComfirmActivity = (PayComfirmActivity)getActivity();
        initView(rootView);
        // May toast and finish the activity when there is no user id, no order extra or no token.
        // initValueForView runs only when an order was found.
        getExtraDataFromActivity();
        if (mExamOrder != null) {
            initValueForView();
        }

        // A non-empty WxPayAPPID meta-data value replaces the static WXAPPID before the WeChat API
        // is registered, so this step must come before registerApp.
        String key = BaseApp.getMetaData("WxPayAPPID");
        if (!TextUtils.isEmpty(key)) {
            WXPayEntryActivity.WXAPPID = key;
        }

        mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), null);
        mIWXAPI.registerApp(WXPayEntryActivity.WXAPPID);

        // The loading dialog is created last. Every use of it checks for null.
        if (getActivity() != null) {
            loadingAnimation = LoadingAnimation.createDialog(getActivity());
        }
        return rootView;
    }

    @Override
    public void onResume(){
        // Runs on first display and on each return, including coming back from WeChat or
        // BindPhoneNumberActivity. Each time it refreshes the token, the coupon pricing, the phone
        // tip and any pending WeChat result.
        super.onResume();

        if(needToUpdateToken){
            if(!TextUtils.isEmpty(UserModel.getInstance().getToken())){
                mExamOrder.token = UserModel.getInstance().getToken();
            }
            needToUpdateToken = false;
        }

        setCouponSelected();

        // A null phone is passed as an empty string; both show the bind-phone tip.
        if(UserModel.getInstance().getPhone() == null) {
            showBindPhoneTip("");
        }
        else{
            showBindPhoneTip(UserModel.getInstance().getPhone());
        }

        checkWxpayResult();
    }

    /**
     * Public way to refresh the coupon line and price after a coupon choice. Posting to mHandle
     * keeps the view updates on the main thread.
     */
    public void updateCouponlist(){
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                setCouponSelected();
            }
        });
    }

    /**
     * Consumes the WeChat status once: each handled case resets it to NO_ORDER, so a later resume
     * does not report the same result again. A WAITING status that is still set on resume is
     * handled like FAIL. Only SUCCESS leaves confirm as it is.
     */
    private void checkWxpayResult(){
        switch (wxPayStaus){
            case WAITING: {
                if (loadingAnimation != null) {
                    loadingAnimation.dismiss();
                }
                wxPayStaus = WxPayStaus.NO_ORDER;
                setComfirmBtClickable(true);
                payComfirmActivity.puchaseFail();
            }
            break;

            case SUCCESS: {
                if (loadingAnimation != null) {
                    loadingAnimation.dismiss();
                }
                wxPayStaus = WxPayStaus.NO_ORDER;
                payComfirmActivity.purchaseSucceed();
            }
            break;

            case FAIL: {
                if (loadingAnimation != null) {
                    loadingAnimation.dismiss();
                }
                wxPayStaus = WxPayStaus.NO_ORDER;
                setComfirmBtClickable(true);
                payComfirmActivity.puchaseFail();
            }
            break;

            default:break;
        }
    }

    /**
     * Fills mExamOrder from the exam_order_data serializable extra through ordered checks. A
     * missing user id or a missing extra finishes the activity and leaves mExamOrder null. A
     * missing token only shows a toast and leaves the order's token unchanged.
     */
    private void getExtraDataFromActivity(){

        if(TextUtils.isEmpty(UserModel.getInstance().getID())){
            BaseApp.mlog("userBean is null");
            showArgumentError();
            mExamOrder = null;
            getActivity().finish();
            return;
        }

        mExamOrder = null;
        Bundle bundle = getActivity().getIntent().getExtras();
        if(bundle != null){
            mExamOrder = (ExamOrderBean)bundle.getSerializable("exam_order_data");
        }

        if(mExamOrder == null){
            BaseApp.mlog("mExamOrder is null");
            showArgumentError();
            getActivity().finish();
            return;
        }

        // Any exception while reading the token is handled the same way as an empty token.
        try {
            if (TextUtils.isEmpty(UserModel.getInstance().getToken())) {
                BaseApp.mlog("token is null");
                showTokenNull();
            } else {
                mExamOrder.token = UserModel.getInstance().getToken();
            }
        }catch (Exception e){showTokenNull();}
    }

    /**
     * Fills the exam card from eInfo. The coupon count starts blank through 0, and onResume
     * replaces it with the real count via setCouponSelected.
     */
    private void initValueForView(){
        showExamTitle(mExamOrder.eInfo.title);
        showExamFileSize(mExamOrder.eInfo.fileSize);
        showExamPrice(mExamOrder.eInfo.price, mExamOrder.eInfo.favor);
        showExamFavor(mExamOrder.eInfo.favor);
        showExamImage(mExamOrder.eInfo.image);
        showExamCount(mExamOrder.eInfo.count);
        showCouponCount(0);
        showBindPhoneTip(UserModel.getInstance().getPhone());
        setOneRadioChecked(payTypeSelected);
    }

    /**
     * With no coupon selected, it shows the number of valid coupons and the price after the exam's
     * own discount. With a coupon selected, the coupon line shows that coupon's value and its
     * price is added to the discount.
     */
    private void setCouponSelected(){
        CouponDetail d = CouponModel.getInstance().getmSelectedCoupon();
        if(d == null){
            showCouponCount(CouponModel.getInstance().getValidCouponCount());
            showExamPrice(mExamOrder.eInfo.price, mExamOrder.eInfo.favor);
            showExamFavor(mExamOrder.eInfo.favor);
        }else{
            updataPriceAndFavor(mExamOrder.eInfo.price, mExamOrder.eInfo.favor,
                    CouponModel.getInstance().getmSelectedCoupon().price);
        }
    }

    /**
     * Adds the coupon to the exam discount. For example, price 20, favor 5 and coupon 30 give
     * showExamPrice(20, 35), which prints 0.00 because the discount exceeds the price. They also
     * give showExamFavor(20), because the shown saving is capped at the price.
     */
    private void updataPriceAndFavor(float price, float favor, float couponPrice){
        BaseApp.mlog("updataPriceAndFavor, prive: {}, favor: {}, couponPrice: {}",
                price + " " + favor + " " + couponPrice);

        showHowMuchFavorSelected(couponPrice);
        showExamPrice(price, favor + couponPrice);

        showExamFavor(favor + couponPrice > price ? price : favor + couponPrice);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {

            case R.id.bt_pay_goback:
                getActivity().onBackPressed();
                break;

            case R.id.relayout_pay_alipay:
            case R.id.relayout_pay_wechat:
            case R.id.relayout_pay_bankcard:
                // The bankcard row also lands here; setOneRadioChecked only toasts that it is
                // unavailable and keeps the previous method.
                setOneRadioChecked(id);
                break;

            case R.id.relayout_pay_coupon:
                payComfirmActivity.showSecectFragment();
                break;

            case R.id.tv_pay_to_bind_phone:
                Intent intent = new Intent(getActivity(), BindPhoneNumberActivity.class);
                startActivity(intent);
                break;

            // Confirm is the only path that sends an order request.
            case R.id.bt_pay_comfirm:
                invokePay();
                break;
        }
    }

    private void invokePay(){

        if(mPayTypeNow == PAY_TYPE_WEIXIN) {
            CouponDetail d = CouponModel.getInstance().getmSelectedCoupon();
            // The coupon is compared with eInfo.price alone, not net of favor. A coupon with an id
            // worth at least the price, for example 30 on a 20 exam, skips the WeChat-installed
            // check.
            if ((d == null) || TextUtils.isEmpty(d._id) || (d.price < mExamOrder.eInfo.price)) {
                if (!mIWXAPI.isWXAppInstalled())
                {
                    showToast("请先安装微信客户端");
                    return;
                }else{
                    invokeWxPay();
                }
            }else{
                // coupon covers the whole price, no WeChat client needed
                invokeWxPay();
                // This path returns before the confirm button is made unclickable and before the
                // loading dialog is shown below.
                return;
            }
        }else if(mPayTypeNow == PAY_TYPE_ALI){
            invokeAliPay();
        }

        // Reached on every path that did not return above. Taps are blocked until resetPayState,
        // checkWxpayResult or a payment handler makes the button clickable again.
        setComfirmBtClickable(false);
        if(loadingAnimation != null) {
            loadingAnimation.show();
        }
    }

    /**
     * Returns an empty string when the payHost meta-data or the order token is empty, and both
     * callers treat that as an account problem. Otherwise it yields akxUrl +
     * /usr/api/createExamOrder?host=<payHost>&eid=<eid>&token=<token>, plus &cid=<id> when a
     * selected coupon has an id. Callers then append the pay parameter.
     */
    private String getOrderRequestURL(){

        String url;
        if(TextUtils.isEmpty(BaseApp.getMetaData("payHost"))) {
            url = "";
        }else if(TextUtils.isEmpty(mExamOrder.token)){
            url = "";
        } else {

            url = BaseApp.getMetaData("akxUrl") + "/usr/api/createExamOrder?"
                    + "host=" + BaseApp.getMetaData("payHost") + "&";

            url += "eid=" + mExamOrder.eid + "&token=" + mExamOrder.token;
            CouponDetail d = CouponModel.getInstance().getmSelectedCoupon();

            if (d != null && !TextUtils.isEmpty(d._id)) {
                url += "&cid=" + d._id;
            }
        }

        return url;
    }

    /**
     * Appends pay=2 and sends the order request. The token is masked with *** in the log line
     * only, not in the request.
     */
    private void invokeAliPay(){

        String url = getOrderRequestURL();
        if(url.equals("")){
            showTokenNull();
        }else {
            url += "&pay=2";
            BaseApp.mlog("Alipay order request : {}", url.replace("token=" + mExamOrder.token, "token=***"));
            H.doGet(url, getPayCallBack);
        }
    }

    /**
     * Same request as invokeAliPay but with pay=8. The reply handler then reads weixin_a, because
     * mPayTypeNow is WeChat.
     */
    private void invokeWxPay(){

        String url = getOrderRequestURL();
        if(url.equals("")){
            showTokenNull();
            return;
        }
        url += "&pay=8";

        BaseApp.mlog("WXPay order request : {}", url.replace("token=" + mExamOrder.token, "token=***"));
        H.doGet(url, getPayCallBack);
    }

    /**
     * Starts the payment SDK for the current method with the server-signed string.
     */
    private void handlePayCallBack(final String data) throws Exception {

        if(!TextUtils.isEmpty(data)){

            if(mPayTypeNow == PAY_TYPE_ALI) {
                BaseApp.mlog("Alipay sign : {}", data);

                // PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread
                // and the result is posted back to the main looper for the UI updates. The
                // activity null check skips the payment if the fragment was detached first.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            PayTask alipay = new PayTask(getActivity());
                            final String result = alipay.pay(data, true);
                            android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleAlipayResult(result);
                                }
                            });
                        }
                    }
                };

                Thread payThread = new Thread(r);
                payThread.start();
            }else if(mPayTypeNow == PAY_TYPE_WEIXIN){

                BaseApp.mlog("Wxpay sign : {}", data);
                // The WeChat string is deserialised from JSON into WXReq, whose getWXPayReq builds
                // the request sent to the client. If sendReq returns false, confirm becomes
                // clickable again at once.
                mWXReq = new Gson().fromJson(data, WXReq.class);
                boolean isWxSuccess = mIWXAPI.sendReq(mWXReq.getWXPayReq());
                if (isWxSuccess)
                {
                    showToast("正在跳转到微信");
                    // Recorded so that onResume can tell a WeChat payment was started.
                    wxPayStaus = WxPayStaus.WAITING;
                }else{
                    showToast("请求失败，请先安装或打开微信");
                    wxPayStaus = WxPayStaus.NO_ORDER;
                    setComfirmBtClickable(true);
                }
            }
        }
    }

    /**
     * Maps the Alipay result string through AlipayResult. Status 9000 reports success with a
     * success toast. Status 8000 shows a pending-confirmation toast and reports failure. Any other
     * status reports failure with a failure toast. An empty result reports failure directly.
     */
    private void handleAlipayResult(String result){
        if(TextUtils.isEmpty(result)){
            ((PayComfirmActivity)getActivity()).puchaseFail();
            showArgumentError();
        }else {
            AlipayResult alipayResult = new AlipayResult(result);

            String resultInfo = alipayResult.getResult();
            String resultStatus = alipayResult.getResultStatus();

            BaseApp.mlog("ALIPAY, resultStatus : {}, resultInfo : {}", resultStatus + " " + resultInfo);

            // Skips all UI work when the fragment is no longer attached.
            if(getActivity() != null) {
                if (TextUtils.equals(resultStatus, "9000")) {
                    if(loadingAnimation != null){
                        loadingAnimation.dismiss();
                    }
                    showPayResult(true);
                    ((PayComfirmActivity)getActivity()).purchaseSucceed();
                } else if (TextUtils.equals(resultStatus, "8000") ){
                    showToast("支付结果确认中");
                    ((PayComfirmActivity)getActivity()).puchaseFail();
                    setComfirmBtClickable(true);
                }else{
                    if(loadingAnimation != null){
                        loadingAnimation.dismiss();
                    }
                    ((PayComfirmActivity)getActivity()).puchaseFail();
                    showPayResult(false);
                    setComfirmBtClickable(true);
                }
            }
        }
    }

    /**
     * Uses the application context; when the fragment is detached the toast is dropped without
     * error.
     */
    private void showToast(String text){
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            Toast.makeText(getActivity().getApplicationContext(),
                    text, Toast.LENGTH_SHORT).show();
        }
    }

    private void showExamTitle(String t){
        if(t != null){
            mExamTitleTv.setText(t);
        }
    }

    private void showExamFileSize(String s){
        if(s != null){
            mExamFileSizeTv.setText(s);
        }
    }

    /**
     * A negative price is treated as bad order data: it toasts and reports failure to the host.
     * Otherwise the text shows the price minus favor, floored at zero by getTruePrice; for
     * example, 20 and 5 show 15.00.
     */
    private void showExamPrice(float price, float favor){
        BaseApp.mlog("price and favor: {} , {}", (price + favor)+"");
        if(price < 0){
            showArgumentError();
            BaseApp.mlog("showExamPrice, price: {} ", price+"");
            ((PayComfirmActivity)getActivity()).puchaseFail();
            return;
        }

        mExamPrice.setText("待支付:¥" + getTruePrice(price, favor) + " ");
    }

    /**
     * A zero or negative discount hides the saving line; the line is shown again the next time a
     * positive value arrives.
     */
    private void showExamFavor(float favor){
        BaseApp.mlog("showExamFavor: {}", favor+"");
        if(favor <= 0){
            mExamFavor.setVisibility(View.GONE);
            return;
        }
        mExamFavor.setVisibility(View.VISIBLE);
        mExamFavor.setText("(已优惠:¥" + getTruePrice(favor, 0) + ")");
    }

    private void showHowMuchFavorSelected(float favor){
        mCouponCount.setText("已选择¥" + getTruePrice(favor, 0) + "优惠券");
    }

    private void showExamImage(String img){
        if(TextUtils.isEmpty(img)){
            return;
        }
        Uri coverUri = Uri.parse(img);
        mExamImage.setImageURI(coverUri);
    }

    /**
     * A negative count hides the line.
     */
    private void showExamCount(int n){
        if(n < 0){
            mExamCountTv.setVisibility(View.GONE);
            return;
        }
        mExamCountTv.setText("共" + n + "个实验");
    }

    /**
     * Zero clears the text rather than showing a count of zero.
     */
    private void showCouponCount(int n){

        if(n == 0){
            mCouponCount.setText("");
            return;
        }
        mCouponCount.setText(n + "个优惠券可用");
    }

    /**
     * INVISIBLE hides the tip but keeps its space, so the layout does not shift.
     */
    private void showBindPhoneTip(String phone){
        if(!TextUtils.isEmpty(phone)){
            mBindphoneTip.setVisibility(View.INVISIBLE);
        }else{
            mBindphoneTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For Alipay or WeChat, it updates both radio images and mPayTypeNow. Any other id, which in
     * practice is the bankcard row, only toasts and resets payTypeSelected to Alipay, while the
     * images and mPayTypeNow keep the previous choice.
     */
    private void setOneRadioChecked(int viewID){

        payTypeSelected = viewID;
        if(viewID == R.id.relayout_pay_alipay){
            mAlipayRadioBt.setBackgroundResource(R.drawable.pay_select_btn_3x);
            mWechatRadioBt.setBackgroundResource(R.drawable.pay_unselect_btn_3x);
            mPayTypeNow = PAY_TYPE_ALI;
        }else if(viewID == R.id.relayout_pay_wechat){
            mAlipayRadioBt.setBackgroundResource(R.drawable.pay_unselect_btn_3x);
            mWechatRadioBt.setBackgroundResource(R.drawable.pay_select_btn_3x);
            mPayTypeNow = PAY_TYPE_WEIXIN;
        }else {
            showToast("银行卡支付暂不可用");
            payTypeSelected = R.id.relayout_pay_alipay;
        }
    }

    /**
     * Toggles only the clickable flag, which is what blocks repeated order requests while one is
     * pending.
     */
    private void setComfirmBtClickable(boolean b){
        mConfirmBt.setClickable(b);
    }

    /**
     * Shared rollback after a failed order request: it hides the loading dialog and lets the user
     * tap confirm again.
     */
    private void resetPayState(){
        if(loadingAnimation != null){
            loadingAnimation.dismiss();
        }
        setComfirmBtClickable(true);
    }

    private void showPayResult(boolean b){
        if(b){
            showToast("支付成功");
        }else{
            showToast("支付失败");
        }
    }

    private void showArgumentError(){
        showToast("参数异常，请稍后再试");
    }

    private void showTokenNull(){
        showToast("账号异常，请退出重试");
    }

    /**
     * Returns price minus favor with two decimals, or 0.00 when favor exceeds price. For example,
     * (10, 3) gives 7.00 and (3, 10) gives 0.00; equal values reach the else branch and also
     * format as 0.00.
     */
    private String getTruePrice(float price, float favor){

        String s;
        if(price < favor) {
            s = "0.00";
        }
        else {
            float t = price - favor;
            BaseApp.mlog("getTruePrice: {}", t + "");
            s = String.format("%.2f", t);
        }
        return s;
    }

    /**
     * NO_ORDER is the idle state that every handled WeChat outcome returns to.
     */
    public enum WxPayStaus{
        NO_ORDER, WAITING, SUCCESS, FAIL;
    }

}
