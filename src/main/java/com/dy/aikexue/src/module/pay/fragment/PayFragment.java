/*
 * Purchase page for one exam: it shows the exam and the amount left after any chosen coupon, loads
 * the user's coupons, lets the user pick WeChat or Alipay, and then either joins the exam at once
 * when nothing is left to pay or hands the order to BuyHelper. init runs in a fixed order: views
 * looked up, static text set, prices drawn, listeners attached, coupon request sent, and only then
 * WeChat checked so the listener records it. mCurrentCouponsBean and mCouponBean are read by
 * setData, setCouponCount, onClick and buy, and change through ObsCoupon, $selectCoupon$ and
 * $newCoupon$.
 */
package com.dy.aikexue.src.module.pay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Intercept;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.JoinExam;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.pay.PayCode;
import com.dy.aikexue.src.module.pay.helper.BuyHelper;
import com.dy.aikexue.src.module.user.activity.ChangeAccountActivity;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponActivity;
import com.dy.aikexue.src.view.ExamDetailView;

import java.util.ArrayList;

public class PayFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String VALUE_DATA = "data";
    @BundleBind(VALUE_DATA)
    private ExamBean mBean;
    /**
     * Created on the first paid purchase, reused afterwards and released in onDestroy.
     */
    private BuyHelper mBuyKuBiHelper;

    private View mBottomLayout;
    private View mPhoneBottomLayout;
    private ExamDetailView mExamDetailView;
    private TextView mTvPre;
    private TextView mTvPrice;
    private View mBindLayout;
    private Button mBtBuyPhone;

    private View mLayoutPre;
    private View mLayoutWX;
    private View mLayoutZFB;
    private ImageView mImgZFBIcon;
    private TextView mTvZFBName;
    private CheckBox mZFBCkBox;
    private ImageView mImgWXICon;
    private TextView mTvWXName;
    private CheckBox mWXCkBox;
    private TextView mTvCoupons;
    private TextView mTvBind;
    /**
     * Holds PayCode.PAY_WX or PAY_ZFB once a checkbox is checked; stays 0 until then.
     */
    private int mPayCode;
    private View mCouponsLayout;
    private ProgressBar mCouponsProgress;

    private HttpDataGet<CouponBean> mCouponDataGet;
    /**
     * Coupon the user picked; null means none, and one with an empty id is treated as none
     * wherever it is read.
     */
    private CouponBean.DataBean.CouponsBean mCurrentCouponsBean;
    /**
     * Latest coupon list, set by setCouponCount and grown by $newCoupon$.
     */
    private CouponBean mCouponBean;

    /**
     * Builds the same arguments bundle that newFragment sets, keyed by VALUE_DATA.
     */
    public static Bundle getBundle(ExamBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(VALUE_DATA, bean);
        return bundle;
    }

    public static PayFragment newFragment(ExamBean bean) {
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(VALUE_DATA, bean);
        payFragment.setArguments(bundle);
        return payFragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_pay;
    }

    @Override
    protected void init() {
        initView();
        setView();
        setData();
        initListener();
        initData();
        
        // Must come after initListener: checking the box fires onCheckedChanged, which sets
        // mPayCode to PAY_WX and disables the WeChat row.
        mWXCkBox.setChecked(true);
    }

    private void initView() {
        mBottomLayout = findViewById(R.id.bottomLayout);
        mPhoneBottomLayout = findViewById(R.id.phoneBottomLayout);
        mExamDetailView = (ExamDetailView) findViewById(R.id.examDetailView);
        mTvPre = (TextView) findViewById(R.id.tvPre);
        mTvPrice = (TextView) findViewById(R.id.tvPrice);
        mBindLayout = findViewById(R.id.bindLayout);

        mLayoutPre = findViewById(R.id.layoutPre);
        mLayoutWX = findViewById(R.id.layoutWX);
        mLayoutZFB = findViewById(R.id.layoutZFB);
        mBtBuyPhone = (Button) findViewById(R.id.imgBuyPhone);
        mImgZFBIcon = (ImageView) mLayoutZFB.findViewById(R.id.imgIcon);
        mTvZFBName = (TextView) mLayoutZFB.findViewById(R.id.tvName);
        mZFBCkBox = (CheckBox) mLayoutZFB.findViewById(R.id.ckBox);
        mImgWXICon = (ImageView) mLayoutWX.findViewById(R.id.imgIcon);
        mTvWXName = (TextView) mLayoutWX.findViewById(R.id.tvName);
        mWXCkBox = (CheckBox) mLayoutWX.findViewById(R.id.ckBox);
        mTvCoupons = (TextView) findViewById(R.id.tvCoupons);
        mTvBind = (TextView) findViewById(R.id.tvBind);
        mCouponsLayout = findViewById(R.id.couponsLayout);
        mCouponsProgress = (ProgressBar) findViewById(R.id.progressCoupons);

    }

    private void setView() {
        mImgZFBIcon.setImageResource(R.drawable.rcp_img_alipay_icon);
        mTvZFBName.setText("支付宝");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("绑定手机可同步到其他设备，马上绑定");
        int color = getResources().getColor(R.color.common_color_blue);
        ForegroundColorSpan foreGroundColorSpan = new ForegroundColorSpan(color);
        // 末尾“马上绑定”四个字高亮
        spannableStringBuilder.setSpan(foreGroundColorSpan, spannableStringBuilder.length() - 4, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvBind.setText(spannableStringBuilder);
    }

    private void setData() {
        if (mBean != null) {
            // Amount to pay is the real price minus the selected coupon, floored at zero: price
            // 30.00 with a 50.00 coupon gives -20, shown as 0.00.
            float price = mBean.getBuyRealPrice();

            float coupon = 0.0f;
            if (mCurrentCouponsBean != null) {
                coupon = mCurrentCouponsBean.getPrice();
            }

            price = price - coupon;
            if (price < 0) {
                price = 0;
            }

            int color = getResources().getColor(R.color.common_colorPrimary);


            SpannableStringBuilder ssb;
            String priceString = String.format("%.2f", price);
            if (coupon != 0) {
                String couponPrice = String.format("%.2f", coupon);
                ssb = new SpannableStringBuilder("待支付：￥" + priceString + " （已优惠：￥" + couponPrice + "）");


                ForegroundColorSpan foregroundColorSpanPrice = new ForegroundColorSpan(color);
                // Index 4 is the ￥ sign after the four-character label, so the span covers the
                // sign and the digits: for 12.50 it runs from 4 to 10.
                ssb.setSpan(foregroundColorSpanPrice, 4, priceString.length() + 4 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The last ￥ belongs to the coupon amount, so this span covers that sign and the
                // formatted coupon digits.
                int index = ssb.toString().lastIndexOf("￥");
                ForegroundColorSpan foregroundColorSpanCouponPrice = new ForegroundColorSpan(color);
                ssb.setSpan(foregroundColorSpanCouponPrice, index, index + couponPrice.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                ssb = new SpannableStringBuilder("待支付：￥" + priceString);

                ForegroundColorSpan foregroundColorSpanPrice = new ForegroundColorSpan(color);
                ssb.setSpan(foregroundColorSpanPrice, 4, priceString.length() + 4 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            mTvPrice.setText(ssb);
            setCouponCount(mCouponBean);
            mExamDetailView.setData(mBean);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so the prompt follows the current bind state when the user
        // returns, for example from ChangeAccountActivity.
        if (SSO.getUsrData().isBindPhone()) {
            mBindLayout.setVisibility(View.GONE);
        } else {
            mBindLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        mLayoutWX.setOnClickListener(this);
        mLayoutZFB.setOnClickListener(this);
        mWXCkBox.setOnCheckedChangeListener(this);
        mZFBCkBox.setOnCheckedChangeListener(this);
        mLayoutPre.setOnClickListener(this);
        mTvBind.setOnClickListener(this);
        mBtBuyPhone.setOnClickListener(this);

    }

    private void initData() {
        // ObsCoupon is attached before the request runs; it toggles the coupon row while loading
        // and stores the result.
        mCouponDataGet = AKXApiServer.api().listMyCoupon("1", "0", SSO.getToken());
        mCouponDataGet.register(new ObsCoupon());
        mCouponDataGet.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layoutZFB) {
            mZFBCkBox.setChecked(true);
        } else if (id == R.id.layoutWX) {
            mWXCkBox.setChecked(true);
        } else if (id == R.id.imgBuyPhone) {
            buy();
        } else if (id == R.id.layoutPre) {
            // Passes the loaded coupon list, or null before it loads, and the current coupon only
            // when it has a non-empty id; startActivity returns no result to this fragment.
            Intent intent = AKXCouponActivity.getAKXPayCouponIntent(getContext(), 22, mCouponBean != null && mCouponBean.getData() != null ? mCouponBean.getData().getCoupons() : null, mCurrentCouponsBean != null && !TextUtils.isEmpty(mCurrentCouponsBean.get_id()) ? mCurrentCouponsBean : null);
            startActivity(intent);
        } else if (id == R.id.tvBind) {
            Intent intent = ChangeAccountActivity.getJumpIntent(getContext(), "bind", true);
            startActivity(intent);
        }
    }

    /**
     * Works out what is left to pay after the selected coupon and picks the path; eid and cid stay
     * empty strings when there is no exam or no coupon with an id.
     */
    private void buy() {
        float couponPrice;
        if (mCurrentCouponsBean == null) {
            couponPrice = 0;
        } else {
            couponPrice = mCurrentCouponsBean.getPrice();
        }
        float price = mBean.getBuyRealPrice();
        String eid = "";
        if (mBean != null) {
            eid = mBean.get_id();
        }

        String cid = "";
        if (mCurrentCouponsBean != null && !TextUtils.isEmpty(mCurrentCouponsBean.get_id())) {
            cid = mCurrentCouponsBean.get_id();
        }

        // 优惠后无需支付时直接加入考试
        if (price - couponPrice <= 0) {
            // Price 20.00 with a 20.00 coupon gives 0, so the join request is sent with the coupon
            // id and ObsJoinExam handles the reply.
            HttpDataGet<JoinExam> joinExam = AKXApiServer.api().joinExam(SSO.getToken(), eid, cid, "1");
            joinExam.register(new ObsJoinExam());
            joinExam.execute();
        } else {
            if (mBuyKuBiHelper == null) {
                mBuyKuBiHelper = new BuyHelper(getActivity());
            }
            // Passes the exam id, the recorded payment channel and the coupon id, empty when none
            // is selected.
            mBuyKuBiHelper.run(mBean.get_id(), mPayCode, cid == null ? "" : cid);


        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked box acts; unchecking the other box fires this listener again with
        // false, which is ignored, so the two calls do not loop. The selected row is disabled so
        // tapping it again does nothing, and the other row is enabled.
        if (isChecked) {
            if (buttonView == mZFBCkBox) {
                mWXCkBox.setChecked(false);
                mPayCode = PayCode.PAY_ZFB;
                mLayoutZFB.setEnabled(false);
                mLayoutWX.setEnabled(true);
            } else if (buttonView == mWXCkBox) {
                mZFBCkBox.setChecked(false);
                mPayCode = PayCode.PAY_WX;
                mLayoutZFB.setEnabled(true);
                mLayoutWX.setEnabled(false);
            }
        }
    }

    /**
     * Stores the given list as mCouponBean and labels the coupon row: a selected coupon of 5.00
     * shows its price, otherwise a list with count 3 shows three coupons available; a null list or
     * data gives 0.
     */
    private void setCouponCount(CouponBean bean) {
        mCouponBean = bean;
        int count = 0;
        if (bean != null && bean.getData() != null) {
            count = bean.getData().getCount();
        }

        if (mCurrentCouponsBean != null && !TextUtils.isEmpty(mCurrentCouponsBean.get_id())) {
            float price = mCurrentCouponsBean.getPrice();
            mTvCoupons.setText("￥" + String.format("%.2f", price) + "优惠劵");
        } else {
            mTvCoupons.setText(count + "张优惠劵可用");
        }

    }

    /**
     * Runs on the main thread. Success closes the hosting activity; failure shows the id argument
     * as a snackbar message.
     */
    @Mark("PaySuccess2017.7.26")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buySuccess$(String id, boolean isSuccess) {
        if (isSuccess) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            showSnackBarShort(id + "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBuyKuBiHelper != null) {
            mBuyKuBiHelper.release();
        }
    }

    @Intercept(true)
    @Mark("SELECT_COUPON2017.07.25")
    public void $selectCoupon$(CouponBean.DataBean.CouponsBean couponBean) {
        // A coupon with an empty id clears the selection; setData then recomputes the price and
        // the coupon label.
        if (TextUtils.isEmpty(couponBean.get_id())) {
            mCurrentCouponsBean = null;
        } else {
            mCurrentCouponsBean = couponBean;
        }
        setData();
    }

    @Mark("COUPON_NEED_REFRESH2017.07.25")
    public void $newCoupon$(CouponBean.DataBean.CouponsBean bean) {
        // Missing containers are created first so a coupon can be added before the list has
        // loaded.
        if (mCouponBean == null) {
            mCouponBean = new CouponBean();
        }
        if (mCouponBean.getData() == null) {
            mCouponBean.setData(new CouponBean.DataBean());
        }
        if (mCouponBean.getData().getCoupons() == null) {
            mCouponBean.getData().setCoupons(new ArrayList<CouponBean.DataBean.CouponsBean>());
        }

        boolean isExists = false;
        // Compared by id; entries with a null id never match, and a new coupon whose id is null
        // never counts as present.
        for (CouponBean.DataBean.CouponsBean data : mCouponBean.getData().getCoupons()) {
            if (data.get_id() != null && data.get_id().equals(bean.get_id())) {
                isExists = true;
                break;
            }
        }

        // Only new coupons that are not overdue are prepended and counted: a list of count 2
        // becomes 3 with the new coupon at index 0.
        if (!isExists && !bean.isOverdue()) {
            mCouponBean.getData().setCount(mCouponBean.getData().getCount() + 1);
            mCouponBean.getData().getCoupons().add(0, bean);
            setCouponCount(mCouponBean);
        }
    }

    class ObsCoupon extends ObserverAdapter<CouponBean> {
        @Override
        public void onBegin() {
            super.onBegin();
            // While loading, the progress bar replaces the coupon row and the picker row is
            // disabled; onComplete reverses this.
            mCouponsProgress.setVisibility(View.VISIBLE);
            mCouponsLayout.setVisibility(View.GONE);
            mLayoutPre.setEnabled(false);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mCouponsProgress.setVisibility(View.GONE);
            mCouponsLayout.setVisibility(View.VISIBLE);
            mLayoutPre.setEnabled(true);
        }

        @Override
        public void onNext(CouponBean couponBean) {
            super.onNext(couponBean);
            setCouponCount(couponBean);

        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
        }
    }
    class ObsJoinExam extends ObserverAdapter<JoinExam> {
        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoadingDialog();
        }

        @Override
        public void onNext(JoinExam joinExam) {
            super.onNext(joinExam);
            // Sends the purchase-success mark with the exam id and true, the same mark
            // $buySuccess$ listens on, then finishes the activity itself.
            HandleMsg.handleMark("PaySuccess2017.7.26", mBean.get_id(), true);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            showSnackBarShort(msg + " code:" + code);
        }
    }

}
