/*
 * Confirmation dialog for paying coins for an exam or a package. show computes the amount due
 * after a coupon, fills in title and size, and enters the default state. The confirm button then
 * acts on mStatus: in the default state it checks the network and starts BuyHelper, after an error
 * it dismisses, and after success it dismisses and finishes the host activity. The dialog is bound
 * to HandleMsg only while shown, and the purchase result reaches it through the marked method.
 * Back presses and outside touches cannot cancel it.
 */
package com.dy.aikexue.src.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.util.MemoryUtil;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.pay.helper.BuyHelper;

import java.util.List;

public class OrderConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * The three states used by onClick to decide what the single button does.
     */
    private static final int STATUS_DEFAULT = 1, STATUS_ERROR = 2, STATUS_SUCCESS = 3;
    private Activity mActivity;
    private BuyHelper mBuyHelp;
    private CouponBean.DataBean.CouponsBean mCoupon;
    private Button mBtConfirm;
    private ExamBean mExamBean;
    private TextView mTvTitle, mTvSize, mTvStatus;
    private View mImgClose, mProgress;
    /**
     * Progress keeps the default status; the button is disabled then, so onClick is not reached.
     */
    private int mStatus = STATUS_DEFAULT;

    public OrderConfirmDialog(@NonNull Activity context, int themeResId) {
        super(context, R.style.CommonDialogStyle);
        setCanceledOnTouchOutside(false);
        // With cancelling off, only the close icon and the confirm button close the dialog. The
        // close icon is hidden during payment and after a result.
        setCancelable(false);
        mBuyHelp = new BuyHelper(context);
        mActivity = context;
        initView();
        initListener();
    }

    public OrderConfirmDialog(Activity activity) {
        this(activity, 0);
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_dialog_order_confirm_layout, null);
        setContentView(rootView);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvSize = (TextView) findViewById(R.id.tvSize);
        mTvStatus = (TextView) findViewById(R.id.tvStatus);
        mProgress = findViewById(R.id.progress);
        mBtConfirm = (Button) findViewById(R.id.btConfirm);
        mImgClose = findViewById(R.id.imgClose);
    }

    private void initListener() {
        mBtConfirm.setOnClickListener(this);
        mImgClose.setOnClickListener(view -> dismiss());
        // Binding on show and unbinding on dismiss means a result that arrives after dismissal is
        // not delivered here. Reopening binds again.
        setOnDismissListener(dialog -> HandleMsg.unbind(this));
        setOnShowListener(dialog -> HandleMsg.bind(this));
    }

    @Override
    public void onClick(View v) {
        if (mStatus == STATUS_DEFAULT) {
            // When offline the helper is never called; the dialog goes straight to the error
            // state.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                // The exam id and coupon id are sent as empty strings when the exam or coupon is
                // missing.
                showStatusProgress();
                // 32: pay with coins
                mBuyHelp.run(mExamBean != null ? mExamBean.get_id() : "",
                        32, mCoupon == null ? "" : mCoupon.get_id());
            } else {
                showStatusError("网络出现问题啦，请稍后再试。");
            }
        } else if (mStatus == STATUS_ERROR) {
            // Status is reset before dismissing so a later show starts from the default state;
            // setData also resets it.
            mStatus = STATUS_DEFAULT;
            dismiss();
        } else if (mStatus == STATUS_SUCCESS) {
            dismiss();
            // A successful purchase also closes the activity that hosts the dialog.
            mActivity.finish();
        }
    }

    public void show(ExamBean examBean, CouponBean.DataBean.CouponsBean coupon) {
        setData(examBean, coupon);
        show();
    }

    /**
     * A null exam leaves the title, size and amount text as they were, although status and coupon
     * are still reset.
     */
    private void setData(ExamBean examBean, CouponBean.DataBean.CouponsBean couponsBean) {
        mStatus = STATUS_DEFAULT;
        mCoupon = couponsBean;
        this.mExamBean = examBean;
        if (examBean != null) {
            // The amount is clamped at zero after the coupon and then multiplied by 10. For
            // example, price 12 with coupon 2 gives 10, shown as "100.00"; price 3.5 with coupon 5
            // gives -1.5, which becomes 0.
            float dark = mExamBean.getBuyRealPrice();//实际价格
            if(mCoupon != null){
                dark -= mCoupon.getPrice();
            }
            if (dark < 0) {
                dark = 0;
            }
            float diamond = dark * 10;
            String title = examBean.getTitle();
            // The cast drops any fractional part of the size.
            long size = (long) examBean.getSize();
            if (examBean.isPackage()) {
                List<String> examIds = examBean.getExamIds();
                // For packages, getExamIds must not be null, or this line throws
                // NullPointerException.
                int examCount = examIds.size();
                mTvSize.setText("共" + examCount + "个实验" + " | " + MemoryUtil.formatSize(size));
            } else {
                mTvSize.setText(MemoryUtil.formatSize(size));
            }
            mTvTitle.setText(title);
            showStatusDefault(diamond);
        }
    }

    /**
     * Runs on the main thread while the dialog is shown. A false flag shows the error state, with
     * the default failure text when msg is empty; a true flag shows the success state.
     */
    @Mark("PaySuccess2017.7.26")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buyError$(String msg, boolean success) {
        if (!success) {
            showStatusError(TextUtils.isEmpty(msg) ? "支付失败" : msg);
        } else {
            showStatusSuccess("支付成功！");

        }

    }

    /**
     * Hiding the close icon and disabling the button stop the user from closing or paying twice
     * while waiting.
     */
    private void showStatusProgress() {
        mImgClose.setVisibility(View.GONE);
        mTvStatus.setTextColor(getContext().getResources().getColor(R.color.common_color_one));
        mProgress.setVisibility(View.VISIBLE);
        mTvStatus.setVisibility(View.GONE);
        mBtConfirm.setEnabled(false);
        mBtConfirm.setText("请等待");
        mStatus = STATUS_DEFAULT;
    }

    /**
     * The span starts at the prefix length and ends at prefix length plus amount length, so only
     * the amount is coloured. With the four-character prefix, "100.00金币" is coloured from index 4
     * to 12.
     */
    private void showStatusDefault(float diamond) {
        mImgClose.setVisibility(View.VISIBLE);
        mTvStatus.setTextColor(getContext().getResources().getColor(R.color.common_color_one));
        mStatus = STATUS_DEFAULT;
        mBtConfirm.setEnabled(true);
        mProgress.setVisibility(View.GONE);
        String diamondText = String.format("%.2f金币", diamond);
        String needPay = "待付款：";
        String s = needPay + diamondText;
        mBtConfirm.setText("确认支付");
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.common_colorPrimary)),
                needPay.length(), diamondText.length() + needPay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvStatus.setText(builder);
    }

    /**
     * In the error state the button reads "确认", and a tap resets the status and dismisses.
     */
    private void showStatusError(String error) {
        mStatus = STATUS_ERROR;
        mTvStatus.setTextColor(getContext().getResources().getColor(R.color.common_color_one));
        mImgClose.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        mBtConfirm.setText("确认");
        mBtConfirm.setEnabled(true);
        mTvStatus.setText(error);
    }

    /**
     * In the success state a tap on the button dismisses the dialog and finishes the activity.
     */
    private void showStatusSuccess(String successVal) {
        mImgClose.setVisibility(View.GONE);
        mStatus = STATUS_SUCCESS;
        mProgress.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        mTvStatus.setTextColor(getContext().getResources().getColor(R.color.common_colorPrimary));
        mBtConfirm.setText("确认");
        mBtConfirm.setEnabled(true);
        mTvStatus.setText(successVal);
    }


}
