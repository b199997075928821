/*
 * Lets a logged-in user redeem a coupon code through the server's addMyCoupon endpoint, whether
 * the code is typed into a field or read from a QR scan. Both input paths store the code in
 * mInputText and call AppCoupons. The JSON reply from that request is routed to addCouponSuccess
 * or addCouponFail. Success puts the coupon at the top of CouponModel's list and closes the
 * screen, while failure only shows a toast so the user can try again. When the static
 * FROM_PAY_ACTIVITY flag is true, either outcome sets a result code for the caller and resets the
 * flag to false.
 */
package com.dy.aikexue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.StrokeTextView;
import com.google.gson.Gson;
import com.zxing.activity.CaptureActivity;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class CouponExchangeActivity extends LeakBaseActivity implements View.OnClickListener {

    private String TAG = CouponExchangeActivity.class.getSimpleName();
    public static final int REQUEST_CODE_EXCHANGE_RESULT = 200;//获取返回值
    /**
     * Result codes set on this activity only while FROM_PAY_ACTIVITY is true: 201 after a
     * successful redemption, 202 after a failed one.
     */
    public static final int RESPONSE_CODE_EXCHANGE_SUCCESS = 201;
    public static final int RESPONSE_CODE_EXCHANGE_FAIL = 202;

    /**
     * 判断是否为从实验包付款界面
     */
    public static boolean FROM_PAY_ACTIVITY = false;

    ImageButton imBt_couponExchangeReturn;
    Button bt_scanQRCode;
    Button bt_exchCoupon;
    EditText ed_couponNum;
    LinearLayout Rela_return_couponList;

    private String url;

    /**
     * The last code submitted, kept so addCouponFail can look it up in CouponModel when the server
     * answers with code 10.
     */
    private String mInputText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The translucent status flag exists only from KitKat (API 19) on, so older devices skip
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_coupon_exchange);
        initView();
    }

    private void initView() {
        bt_scanQRCode = (Button) findViewById(R.id.bt_scanQRCode);
        bt_exchCoupon = (Button) findViewById(R.id.bt_exchCoupon);
        ed_couponNum = (EditText) findViewById(R.id.ed_couponNum);
        Rela_return_couponList = (LinearLayout) findViewById(R.id.Rela_return_couponList);

        StrokeTextView strokeExchCoupon = (StrokeTextView) findViewById(R.id.exch_coupon);
        strokeExchCoupon.setStrokeColorAndWith(Color.parseColor("#247561"), 5);

        BaseApp.setFont(ed_couponNum);

        bt_scanQRCode.setOnClickListener(this);
        bt_exchCoupon.setOnClickListener(this);
        Rela_return_couponList.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.Rela_return_couponList:
                finish();
                break;
            case R.id.bt_scanQRCode:
                //启动扫码界面，结果在onActivityResult中处理
                Intent startScan = new Intent(this, CaptureActivity.class);
                // The request code 0 is not checked in onActivityResult, so any RESULT_OK result
                // carrying a "result" extra is treated as a scanned coupon code.
                startActivityForResult(startScan, 0);

                break;
            case R.id.bt_exchCoupon:
                String couponNumber = ed_couponNum.getText().toString();
                // Empty input is ignored silently, with no request and no toast.
                if (!TextUtils.isEmpty(couponNumber)) {
                    mInputText = couponNumber;
                    AppCoupons(couponNumber);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan returns a code other than RESULT_OK and does nothing.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // 扫描到的内容
            String couponCode = bundle.getString("result");
            if (!TextUtils.isEmpty(couponCode)) {
                mInputText = couponCode;
                AppCoupons(couponCode);
            }
        }
    }

    private void AppCoupons(String couponNumber) {
        String uid = UserModel.getInstance().getID();
        String token = UserModel.getInstance().getToken();
        if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)){
            // Only the coupon code goes through Uri.encode, so a code such as "A B&1" is sent as
            // "A%20B%261" and stays one query value.
            url = BaseApp.getMetaData("akxUrl") + "/usr/api/addMyCoupon?uid=" + uid + "&token=" + token + "&cid=" + Uri.encode(couponNumber); //优惠券码
            BaseApp.mlog(TAG, "AppCoupons: uid " + uid + " cid " + couponNumber);
            H.doGet(url, new HCallback.HDataCallback() {
                @Override
                public void onSuccess(CBase c, HResp result, String data) throws Exception {
                    try {
                        JSONObject jsnobj = new JSONObject(data);
                        // A missing or JSON-null code is handled as failure code 1, which shows
                        // the generic failure toast.
                        if (jsnobj.isNull("code")) {
                            addCouponFail(1);
                            return;
                        }
                        Object obj = jsnobj.get("code");
                        if(obj == null) return;
                        // The code may arrive as a number or as a string; toString plus parseInt
                        // gives 10 for both 10 and "10". A non-numeric value throws and ends in
                        // the catch below as failure 1.
                        int code = Integer.parseInt(obj.toString());
                        if(code == 0){
                            // On code 0 the coupon sits at data.coupon; a missing key throws
                            // JSONException and is reported as failure 1.
                            JSONObject mdata = jsnobj.getJSONObject("data");
                            JSONObject mcoupon = mdata.getJSONObject("coupon");
                            Gson gson = new Gson();
                            CouponDetail couponDetail = gson.fromJson(mcoupon.toString(),CouponDetail.class);
                            BaseApp.mlog(TAG,"AddCoupons onSuccess couponDetail: " + couponDetail._id+" "+couponDetail.status+" "+couponDetail.price);

                            addCouponSuccess(couponDetail);
                        }else{
                            addCouponFail(code);
                        }
                    } catch (Exception e) {
                        addCouponFail(1);
                    }
                }

                @Override
                public void onError(CBase c, Throwable error) throws Exception {
                    // A network error only shows a toast. No result is set, FROM_PAY_ACTIVITY
                    // stays as it was, and the screen stays open.
                    Toast.makeText(CouponExchangeActivity.this,"网络出错",Toast.LENGTH_LONG).show();
                }
            });
        }else{
            // Without both uid and token no request is sent.
            Toast.makeText(this,"请先登录",Toast.LENGTH_LONG).show();
        }
    }

    private void addCouponSuccess(CouponDetail couponDetail) {
        // An overdue coupon still counts as redeemed: it is added to the list and the success
        // result is set, and only the toast text differs.
        if (couponDetail.isOverdue()) {
            showToast("您兑换的该优惠券已过期");
        }else {
            showToast("兑换优惠券成功");
        }

        if (FROM_PAY_ACTIVITY) {
            // The flag is cleared before the result is set, so a later opening of this screen
            // reports nothing unless the flag is set to true again.
            FROM_PAY_ACTIVITY = false;
            setResult(RESPONSE_CODE_EXCHANGE_SUCCESS);
        }
        CouponModel.getInstance().addOneToTop(couponDetail);
        // finish comes after setResult so the caller receives the code that was set.
        finish();
    }

    private void addCouponFail(int code) {
        //兑换失败
        if (FROM_PAY_ACTIVITY) {
            FROM_PAY_ACTIVITY = false;
            setResult(RESPONSE_CODE_EXCHANGE_FAIL);
        }

        // Code 10 is split using the local CouponModel: a code already marked used gets the "used"
        // toast, any other gets the "already exists" toast.
        if (code == 10) {
            // 判断该优惠券是否已经被使用
            boolean isCouponUsed = CouponModel.getInstance().isCouponUsed(mInputText);
            if (isCouponUsed) {
                showToast("已使用过该优惠券");
            }else {
                showToast("优惠券已存在");
            }
        }else {
            showToast("兑换优惠券失败");
        }
    }

    private void showToast(String message){
        // The toast uses the application context rather than the activity.
        if(getApplicationContext() != null){
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
        }
    }
}
